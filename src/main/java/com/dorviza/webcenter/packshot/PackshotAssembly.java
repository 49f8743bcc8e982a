/*
 * Pairs one structure with the artworks placed on it. addArtwork appends to an internal list in
 * call order, and getArtworks hands out that same list for iteration.
 */
package com.dorviza.webcenter.packshot;

import java.util.ArrayList;
import java.util.List;

public class PackshotAssembly {

    private PackshotStructure structure;
    private List<PackshotArtwork> artworks = new ArrayList<>();

    public PackshotStructure getStructure() {
        return structure;
    }

    public void setStructure(PackshotStructure structure) {
        this.structure = structure;
    }

    public Iterable<PackshotArtwork> getArtworks() {
        return artworks;
    }

    public void addArtwork(PackshotArtwork artwork) {
        artworks.add(artwork);
    }

}
