/*
 * Holds one node of the board tree, a HierarchicalBoard, together with a board and a folder. All
 * three start as new objects, and only the board can be replaced.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardFolder;
import com.dorviza.webcenter.src.root.HierarchicalBoard;
import java.io.Serializable;

/**
 * A node of the board tree with its board or its folder.
 */
public class HierarchicalBoardView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected HierarchicalBoard _HierarchicalBoard = new HierarchicalBoard();
	/**
	 * Both the board and the folder are non-null from the start, so a null check cannot tell which
	 * of the two the node holds.
	 */
	protected Board _Board = new Board();
	protected BoardFolder _Folder = new BoardFolder();

	public HierarchicalBoardView()
	{
	}

	public HierarchicalBoard getHierarchicalBoard()
	{
		return _HierarchicalBoard;
	}

	public Board getBoard()
	{
		return _Board;
	}

	public void setBoard(Board board)
	{
		_Board = board;
	}

	public BoardFolder getFolder()
	{
		return _Folder;
	}

}
