/*
 * Holds one board definition: its code and description, flute reference, validation flag, test and
 * physical values, ten layer codes, 3D rendering colours and textures, adhesive values and a
 * per-location visibility list. Each setter compares with Objects.equals, and only on a real
 * change does it store the value and set the inherited _Modified flag. Null is accepted
 * everywhere: string fields start as empty strings but can later hold null, and numeric fields
 * start as null. clear returns every field to its initial value, and copy takes over another
 * board's values by direct field assignment.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * A corrugated or folding carton board: its layers (L liners, M media), physical values and the colours and textures of its 3D rendering.
 */
public class Board extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Code = "";
	protected String _Description = "";
	/**
	 * Physical and cost values use boxed Double so that null stays distinct from 0.0, and the
	 * getters hand back that null unchanged.
	 */
	protected Double _Caliper = null;
	protected String _FluteID = "";
	/**
	 * Validation is kept as a short rather than a boolean, and the setter stores any short without
	 * a range check.
	 */
	protected short _Validated = 0;
	protected String _TestCode = "";
	protected Double _TestValue = null;
	protected Double _InsideLoss = null;
	protected Double _OutsideGain = null;
	protected Double _RoundingValue = null;
	protected Double _BasisWeight = null;
	protected Double _BasisCost = null;
	/**
	 * These are the layer codes in their stored order; L3A and L3B are two separate codes, and
	 * both sit between M2 and M3 in this sequence.
	 */
	protected String _L1 = "";
	protected String _M1 = "";
	protected String _L2 = "";
	protected String _M2 = "";
	protected String _L3A = "";
	protected String _L3B = "";
	protected String _M3 = "";
	protected String _L4 = "";
	protected String _M4 = "";
	protected String _L5 = "";
	protected Double _Transparency = null;
	/**
	 * Colours are boxed Integers, so an unset colour is null rather than 0.
	 */
	protected Integer _OutsideDiffuseColor = null;
	protected Integer _OutsideAmbientColor = null;
	protected Integer _OutsideSpecularColor = null;
	protected Integer _InsideDiffuseColor = null;
	protected Integer _InsideAmbientColor = null;
	protected Integer _InsideSpecularColor = null;
	/**
	 * Texture images are plain strings. Heights are Double but widths are Integer, so the two
	 * sizes need a conversion before they can be combined.
	 */
	protected String _OutsideTextureImage = "";
	protected Double _OutsideTextureHeight = null;
	protected Integer _OutsideTextureWidth = null;
	protected String _InsideTextureImage = "";
	protected Double _InsideTextureHeight = null;
	protected Integer _InsideTextureWidth = null;
	protected String _FluteTextureImage = "";
	protected Integer _FluteTextureWidth = null;
	protected Integer _FluteTextureOption = null;
	protected Double _AdhesiveWeight = null;
	protected Double _AdhesiveCost = null;
	/**
	 * The list starts as null rather than an empty vector, so callers must check for null before
	 * iterating.
	 */
	protected Vector<BoardLocationVisibility> _LocationList = null;

	/**
	 * The fields start at the same values that clear sets, so a new board and a cleared one agree
	 * on every field declared here.
	 */
	public Board()
	{
	}

	public String getCode()
	{
		return _Code;
	}

	public void setCode(String code)
	{
		// Passing null to a board whose code is still the initial empty string counts as a change:
		// the field becomes null and the board is marked modified.
		if (!Objects.equals(_Code, code))
		{
			_Code = code;
			_Modified = true;
		}
	}

	public String getDescription()
	{
		return _Description;
	}

	public void setDescription(String description)
	{
		if (!Objects.equals(_Description, description))
		{
			_Description = description;
			_Modified = true;
		}
	}

	public Double getCaliper()
	{
		return _Caliper;
	}

	public void setCaliper(Double caliper)
	{
		// Double.equals compares bit patterns, so 0.0 and -0.0 count as different and one NaN
		// equals another. For example, setting 2.5 twice marks the board modified only once.
		if (!Objects.equals(_Caliper, caliper))
		{
			_Caliper = caliper;
			_Modified = true;
		}
	}

	public String getFluteID()
	{
		return _FluteID;
	}

	public void setFluteID(String fluteID)
	{
		// The flute is held as an ID string only, and no lookup or existence check happens when it
		// is set.
		if (!Objects.equals(_FluteID, fluteID))
		{
			_FluteID = fluteID;
			_Modified = true;
		}
	}

	public short getValidated()
	{
		return _Validated;
	}

	public void setValidated(short validated)
	{
		// This is a primitive compare, so setting 0 on a fresh board is not a change.
		if (_Validated != validated)
		{
			_Validated = validated;
			_Modified = true;
		}
	}

	public String getTestCode()
	{
		return _TestCode;
	}

	public void setTestCode(String testCode)
	{
		if (!Objects.equals(_TestCode, testCode))
		{
			_TestCode = testCode;
			_Modified = true;
		}
	}

	public Double getTestValue()
	{
		return _TestValue;
	}

	public void setTestValue(Double testValue)
	{
		// The test code and the test value are set separately, so one can change without the
		// other.
		if (!Objects.equals(_TestValue, testValue))
		{
			_TestValue = testValue;
			_Modified = true;
		}
	}

	public Double getInsideLoss()
	{
		return _InsideLoss;
	}

	public void setInsideLoss(Double insideLoss)
	{
		if (!Objects.equals(_InsideLoss, insideLoss))
		{
			_InsideLoss = insideLoss;
			_Modified = true;
		}
	}

	public Double getOutsideGain()
	{
		return _OutsideGain;
	}

	public void setOutsideGain(Double outsideGain)
	{
		if (!Objects.equals(_OutsideGain, outsideGain))
		{
			_OutsideGain = outsideGain;
			_Modified = true;
		}
	}

	public Double getRoundingValue()
	{
		return _RoundingValue;
	}

	public void setRoundingValue(Double roundingValue)
	{
		// The value is stored as given, and nothing here applies the rounding to the other values.
		if (!Objects.equals(_RoundingValue, roundingValue))
		{
			_RoundingValue = roundingValue;
			_Modified = true;
		}
	}

	public Double getBasisWeight()
	{
		return _BasisWeight;
	}

	public void setBasisWeight(Double basisWeight)
	{
		if (!Objects.equals(_BasisWeight, basisWeight))
		{
			_BasisWeight = basisWeight;
			_Modified = true;
		}
	}

	public Double getBasisCost()
	{
		return _BasisCost;
	}

	public void setBasisCost(Double basisCost)
	{
		if (!Objects.equals(_BasisCost, basisCost))
		{
			_BasisCost = basisCost;
			_Modified = true;
		}
	}

	public String getL1()
	{
		return _L1;
	}

	public void setL1(String l1)
	{
		// Like every string setter here, this one stores null as given instead of turning it into
		// an empty string, so getL1 may return null afterwards.
		if (!Objects.equals(_L1, l1))
		{
			_L1 = l1;
			_Modified = true;
		}
	}

	public String getM1()
	{
		return _M1;
	}

	public void setM1(String m1)
	{
		if (!Objects.equals(_M1, m1))
		{
			_M1 = m1;
			_Modified = true;
		}
	}

	public String getL2()
	{
		return _L2;
	}

	public void setL2(String l2)
	{
		if (!Objects.equals(_L2, l2))
		{
			_L2 = l2;
			_Modified = true;
		}
	}

	public String getM2()
	{
		return _M2;
	}

	public void setM2(String m2)
	{
		if (!Objects.equals(_M2, m2))
		{
			_M2 = m2;
			_Modified = true;
		}
	}

	public String getL3A()
	{
		return _L3A;
	}

	public void setL3A(String l3A)
	{
		if (!Objects.equals(_L3A, l3A))
		{
			_L3A = l3A;
			_Modified = true;
		}
	}

	public String getL3B()
	{
		return _L3B;
	}

	public void setL3B(String l3B)
	{
		if (!Objects.equals(_L3B, l3B))
		{
			_L3B = l3B;
			_Modified = true;
		}
	}

	public String getM3()
	{
		return _M3;
	}

	public void setM3(String m3)
	{
		if (!Objects.equals(_M3, m3))
		{
			_M3 = m3;
			_Modified = true;
		}
	}

	public String getL4()
	{
		return _L4;
	}

	public void setL4(String l4)
	{
		if (!Objects.equals(_L4, l4))
		{
			_L4 = l4;
			_Modified = true;
		}
	}

	public String getM4()
	{
		return _M4;
	}

	public void setM4(String m4)
	{
		if (!Objects.equals(_M4, m4))
		{
			_M4 = m4;
			_Modified = true;
		}
	}

	public String getL5()
	{
		return _L5;
	}

	public void setL5(String l5)
	{
		if (!Objects.equals(_L5, l5))
		{
			_L5 = l5;
			_Modified = true;
		}
	}

	public Double getTransparency()
	{
		return _Transparency;
	}

	public void setTransparency(Double transparency)
	{
		// Any Double is stored, and nothing limits transparency to a range.
		if (!Objects.equals(_Transparency, transparency))
		{
			_Transparency = transparency;
			_Modified = true;
		}
	}

	public Integer getOutsideDiffuseColor()
	{
		return _OutsideDiffuseColor;
	}

	public void setOutsideDiffuseColor(Integer outsideDiffuseColor)
	{
		// Integer.equals compares the int values, so a new Integer holding the same colour leaves
		// the board unmodified.
		if (!Objects.equals(_OutsideDiffuseColor, outsideDiffuseColor))
		{
			_OutsideDiffuseColor = outsideDiffuseColor;
			_Modified = true;
		}
	}

	public Integer getOutsideAmbientColor()
	{
		return _OutsideAmbientColor;
	}

	public void setOutsideAmbientColor(Integer outsideAmbientColor)
	{
		if (!Objects.equals(_OutsideAmbientColor, outsideAmbientColor))
		{
			_OutsideAmbientColor = outsideAmbientColor;
			_Modified = true;
		}
	}

	public Integer getOutsideSpecularColor()
	{
		return _OutsideSpecularColor;
	}

	public void setOutsideSpecularColor(Integer outsideSpecularColor)
	{
		if (!Objects.equals(_OutsideSpecularColor, outsideSpecularColor))
		{
			_OutsideSpecularColor = outsideSpecularColor;
			_Modified = true;
		}
	}

	public Integer getInsideDiffuseColor()
	{
		return _InsideDiffuseColor;
	}

	public void setInsideDiffuseColor(Integer insideDiffuseColor)
	{
		if (!Objects.equals(_InsideDiffuseColor, insideDiffuseColor))
		{
			_InsideDiffuseColor = insideDiffuseColor;
			_Modified = true;
		}
	}

	public Integer getInsideAmbientColor()
	{
		return _InsideAmbientColor;
	}

	public void setInsideAmbientColor(Integer insideAmbientColor)
	{
		if (!Objects.equals(_InsideAmbientColor, insideAmbientColor))
		{
			_InsideAmbientColor = insideAmbientColor;
			_Modified = true;
		}
	}

	public Integer getInsideSpecularColor()
	{
		return _InsideSpecularColor;
	}

	public void setInsideSpecularColor(Integer insideSpecularColor)
	{
		if (!Objects.equals(_InsideSpecularColor, insideSpecularColor))
		{
			_InsideSpecularColor = insideSpecularColor;
			_Modified = true;
		}
	}

	public String getOutsideTextureImage()
	{
		return _OutsideTextureImage;
	}

	public void setOutsideTextureImage(String outsideTextureImage)
	{
		// Image references are compared as plain strings, so names that differ only in case count
		// as a change.
		if (!Objects.equals(_OutsideTextureImage, outsideTextureImage))
		{
			_OutsideTextureImage = outsideTextureImage;
			_Modified = true;
		}
	}

	public Double getOutsideTextureHeight()
	{
		return _OutsideTextureHeight;
	}

	public void setOutsideTextureHeight(Double outsideTextureHeight)
	{
		if (!Objects.equals(_OutsideTextureHeight, outsideTextureHeight))
		{
			_OutsideTextureHeight = outsideTextureHeight;
			_Modified = true;
		}
	}

	public Integer getOutsideTextureWidth()
	{
		return _OutsideTextureWidth;
	}

	public void setOutsideTextureWidth(Integer outsideTextureWidth)
	{
		if (!Objects.equals(_OutsideTextureWidth, outsideTextureWidth))
		{
			_OutsideTextureWidth = outsideTextureWidth;
			_Modified = true;
		}
	}

	public String getInsideTextureImage()
	{
		return _InsideTextureImage;
	}

	public void setInsideTextureImage(String insideTextureImage)
	{
		if (!Objects.equals(_InsideTextureImage, insideTextureImage))
		{
			_InsideTextureImage = insideTextureImage;
			_Modified = true;
		}
	}

	public Double getInsideTextureHeight()
	{
		return _InsideTextureHeight;
	}

	public void setInsideTextureHeight(Double insideTextureHeight)
	{
		if (!Objects.equals(_InsideTextureHeight, insideTextureHeight))
		{
			_InsideTextureHeight = insideTextureHeight;
			_Modified = true;
		}
	}

	public Integer getInsideTextureWidth()
	{
		return _InsideTextureWidth;
	}

	public void setInsideTextureWidth(Integer insideTextureWidth)
	{
		if (!Objects.equals(_InsideTextureWidth, insideTextureWidth))
		{
			_InsideTextureWidth = insideTextureWidth;
			_Modified = true;
		}
	}

	public String getFluteTextureImage()
	{
		return _FluteTextureImage;
	}

	public void setFluteTextureImage(String fluteTextureImage)
	{
		if (!Objects.equals(_FluteTextureImage, fluteTextureImage))
		{
			_FluteTextureImage = fluteTextureImage;
			_Modified = true;
		}
	}

	public Integer getFluteTextureWidth()
	{
		return _FluteTextureWidth;
	}

	public void setFluteTextureWidth(Integer fluteTextureWidth)
	{
		// The flute texture has a width and an option but no height field, unlike the outside and
		// inside textures.
		if (!Objects.equals(_FluteTextureWidth, fluteTextureWidth))
		{
			_FluteTextureWidth = fluteTextureWidth;
			_Modified = true;
		}
	}

	public Integer getFluteTextureOption()
	{
		return _FluteTextureOption;
	}

	public void setFluteTextureOption(Integer fluteTextureOption)
	{
		if (!Objects.equals(_FluteTextureOption, fluteTextureOption))
		{
			_FluteTextureOption = fluteTextureOption;
			_Modified = true;
		}
	}

	public Double getAdhesiveWeight()
	{
		return _AdhesiveWeight;
	}

	public void setAdhesiveWeight(Double adhesiveWeight)
	{
		if (!Objects.equals(_AdhesiveWeight, adhesiveWeight))
		{
			_AdhesiveWeight = adhesiveWeight;
			_Modified = true;
		}
	}

	public Double getAdhesiveCost()
	{
		return _AdhesiveCost;
	}

	public void setAdhesiveCost(Double adhesiveCost)
	{
		if (!Objects.equals(_AdhesiveCost, adhesiveCost))
		{
			_AdhesiveCost = adhesiveCost;
			_Modified = true;
		}
	}

	public Vector<BoardLocationVisibility> getLocationList()
	{
		// The live vector is returned, so adding or removing entries through it changes the board
		// without setting _Modified.
		return _LocationList;
	}

	public void setLocationList(Vector<BoardLocationVisibility> locationList)
	{
		// Vector.equals compares elements in order, so a different vector with equal entries is
		// not stored. In that case the board keeps its old vector and stays unmodified, and later
		// edits to the passed vector do not reach the board.
		if (!Objects.equals(_LocationList, locationList))
		{
			_LocationList = locationList;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		// Fields are reset directly, not through the setters, so none of these lines sets
		// _Modified; the flag keeps whatever state super.clear leaves.
		_Code = "";
		_Description = "";
		_Caliper = null;
		_FluteID = "";
		_Validated = 0;
		_TestCode = "";
		_TestValue = null;
		_InsideLoss = null;
		_OutsideGain = null;
		_RoundingValue = null;
		_BasisWeight = null;
		_BasisCost = null;
		_L1 = "";
		_M1 = "";
		_L2 = "";
		_M2 = "";
		_L3A = "";
		_L3B = "";
		_M3 = "";
		_L4 = "";
		_M4 = "";
		_L5 = "";
		_Transparency = null;
		_OutsideDiffuseColor = null;
		_OutsideAmbientColor = null;
		_OutsideSpecularColor = null;
		_InsideDiffuseColor = null;
		_InsideAmbientColor = null;
		_InsideSpecularColor = null;
		_OutsideTextureImage = "";
		_OutsideTextureHeight = null;
		_OutsideTextureWidth = null;
		_InsideTextureImage = "";
		_InsideTextureHeight = null;
		_InsideTextureWidth = null;
		_FluteTextureImage = "";
		_FluteTextureWidth = null;
		_FluteTextureOption = null;
		_AdhesiveWeight = null;
		_AdhesiveCost = null;
		// The list goes back to null, not to an empty vector, matching its initial value.
		_LocationList = null;
	}

	/**
	 * Copies all values of another board, its id and state included. The location list is shared.
	 */
	public void copy(Board board)
	{
		// A null board throws NullPointerException here or at the first field read below, before
		// any field declared in this class is changed.
		super.copy(board);
		// Values are assigned directly, not through the setters, so these lines never set
		// _Modified, whatever the previous values were.
		_Code = board._Code;
		_Description = board._Description;
		// Strings and boxed numbers are shared as references; these types are immutable, so
		// neither board can alter the other's values through them.
		_Caliper = board._Caliper;
		_FluteID = board._FluteID;
		_Validated = board._Validated;
		_TestCode = board._TestCode;
		_TestValue = board._TestValue;
		_InsideLoss = board._InsideLoss;
		_OutsideGain = board._OutsideGain;
		_RoundingValue = board._RoundingValue;
		_BasisWeight = board._BasisWeight;
		_BasisCost = board._BasisCost;
		_L1 = board._L1;
		_M1 = board._M1;
		_L2 = board._L2;
		_M2 = board._M2;
		_L3A = board._L3A;
		_L3B = board._L3B;
		_M3 = board._M3;
		_L4 = board._L4;
		_M4 = board._M4;
		_L5 = board._L5;
		_Transparency = board._Transparency;
		_OutsideDiffuseColor = board._OutsideDiffuseColor;
		_OutsideAmbientColor = board._OutsideAmbientColor;
		_OutsideSpecularColor = board._OutsideSpecularColor;
		_InsideDiffuseColor = board._InsideDiffuseColor;
		_InsideAmbientColor = board._InsideAmbientColor;
		_InsideSpecularColor = board._InsideSpecularColor;
		_OutsideTextureImage = board._OutsideTextureImage;
		_OutsideTextureHeight = board._OutsideTextureHeight;
		_OutsideTextureWidth = board._OutsideTextureWidth;
		_InsideTextureImage = board._InsideTextureImage;
		_InsideTextureHeight = board._InsideTextureHeight;
		_InsideTextureWidth = board._InsideTextureWidth;
		_FluteTextureImage = board._FluteTextureImage;
		_FluteTextureWidth = board._FluteTextureWidth;
		_FluteTextureOption = board._FluteTextureOption;
		_AdhesiveWeight = board._AdhesiveWeight;
		_AdhesiveCost = board._AdhesiveCost;
		// Both boards now hold one Vector instance, so an entry added through either board's list
		// appears in the other's.
		_LocationList = board._LocationList;
	}
}
