/*
 * Pairs one fixed character with its CharacterStyling as a piece of a styled fragment, with
 * helpers for comparing appearance and detecting spaces.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class StyledCharacter extends StyledTextFragmentPiece {

    private final char character;

    public StyledCharacter(char character, CharacterStyling styling) {
        this.character = character;
        this.styling = styling;
    }

    public char getCharacter() {
        return character;
    }

    /**
     * The characters must match exactly before the stylings are compared.
     */
    public boolean visualEquals(StyledCharacter character) {
        if(character.getCharacter()!=this.character)
            return false;
        return styling.visualEquals(character.getStyling());
    }
    
    public static boolean isWhiteSpace(StyledCharacter character) {
        return isWhiteSpace(character.getCharacter());
    }
    
    /**
     * Only the space character counts; tabs and newlines do not.
     */
    public static boolean isWhiteSpace(char character) {
        return character==' ';
    }

    public String toString(){
        return Character.toString(character);
    }
}
