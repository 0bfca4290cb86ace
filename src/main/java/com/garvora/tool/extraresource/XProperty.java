package com.garvora.tool.extraresource;

/**
 XProperty class keeps property id of device's properties like screen size, language, etc.<br/>
 To access such properties you need to refer {@link ExtraResource} class.
 <br/><br/>
 
 main property id<br/>
 <table border=1>
 <tr>
 	<td><b> Category </b></td>
 	<td><b> Id </b></td>
 </tr>
 <tr>
 	<td> <b>xLanguage</b> </td>
 	<td>int</td>
 <tr>
 <tr>
 	<td> <b>xRegion</b> </td>
 	<td>int</td>
 <tr>
 <tr>
 	<td> <b>xOrientation</b> </td>
 	<td>int</td>
 <tr>
 <tr>
 	<td> <b>xLayoutDirection</b> </td>
 	<td>int</td>
 <tr>
 <td> <b>xDensity</b> </td>
 	<td>int</td>
 <tr>  
 <tr>
 	<td> <b>xScreenSize</b> </td>
 	<td>int</td>
 </tr>
 </table>
 <br/><br/>
 three of available size ranges<br/>
 <table border=1>
 <tr>
 	<td><b> Category </b></td>
 	<td><b> Measurement (dp) </b></td>
 </tr>
 <td> <b>xSmallestWidth</b> </td>
 	<td>float</td>
 <tr>  
 
 <tr>
 	<td> <b>xAvailableWidth</b> </td>
 	<td>float</td>
 </tr>
 <tr>
 	<td> <b>xAvailableHeight</b> </td>
 	<td>float</td>
 </tr>
 </table> 
 */
public class XProperty {

	/** reference to language. default=0 */
	public int xLanguage=0;

	/** reference to region. default=0 */
	public int xRegion=0;

	/** reference to orientation. default=0 */
	public int xOrientation=0;
	
	/** reference to screen size. default=0 */
	public int xScreenSize=0;
	
	/** reference to density. default=0 */
	public int xDensity=0;

	/** reference to layout direction. default=0 */
	public int xLayoutDirection=0;
	
	/** smallest width. default=0 */
	public float xSmallestWidth=0;

	/** available width. default=0 */
	public float xAvailableWidth=0;
	
	/** available height. default=0 */
	public float xAvailableHeight=0;

	/**
	 * check whether equal
	 * 
	 * @param property
	 * @return boolean result
	 */
	public boolean isEqual(XProperty property) {
		// All nine fields must match; the floats are compared with == so values that differ by
		// rounding count as unequal. A null argument throws NullPointerException.
		return xLanguage == property.xLanguage &&
				xRegion == property.xRegion &&
				xOrientation == property.xOrientation &&
				xScreenSize == property.xScreenSize &&
				xDensity == property.xDensity &&
				xLayoutDirection == property.xLayoutDirection &&
				xSmallestWidth == property.xSmallestWidth &&
				xAvailableWidth == property.xAvailableWidth &&
				xAvailableHeight == property.xAvailableHeight;
	}
	
	/**
	 * copy property from another XProperty
	 * 
	 * @param property
	 */
	public void copyFrom(XProperty property) {
		// Copies every field one by one, so a field added to this class must also be added here
		// and in isEqual.
		xLanguage = property.xLanguage;
		xRegion = property.xRegion;
		xOrientation = property.xOrientation;
		xScreenSize = property.xScreenSize;
		xDensity = property.xDensity;
		xLayoutDirection = property.xLayoutDirection;
		xSmallestWidth = property.xSmallestWidth;
		xAvailableWidth = property.xAvailableWidth;
		xAvailableHeight = property.xAvailableHeight;
	}
}
