package com.garvora.tool.extraresource;

/**
 * Refer to resource from within XML file<br/><br/>
 * Consists of source of resource (android source or developer's source)
 * , resourceType (String, Dimen, Color, Drawable, Raw, Array) and resource name.
 *    <br/><br/>
 * Pattern of referencing to resource<br/>
 * Android's resource  <b>: @resourceType/resourceName</b><br/>
 * Developer's resource       <b>: x@resourceType/resourceName</b>
 * <br/><br/>
 * Example<br/>
 * <b>x@string/some_string_id</b><br/>
 * <b>@drawable/drawable_img_id</b>
 */
public class XmlResource {

	/** Constants to identify the source of resource */
	public static enum SourceType {
		/** Android's default resource */
		Res,
		/** developer's resource */
		xRes
	}
	
	/** Constants to identify the type of resource */
	public static enum ResourceType {
		/** String resource */
		String,
		/** Dimen resource */
		Dimen,
		/** Color resource */
		Color,
		/** Drawable resource */
		Drawable,
		/** Array resource */
		Array,
		/** Raw data */
		Raw
	}

	/** Default constructor */
	private XmlResource(){};
	
	/**
	 * parse to create XmlResource object
	 * 
	 * @param xmlText
	 * @return newly created XmlResource instance
	 */
	public static final XmlResource parse(String xmlText)
	{
		XmlResource rs = new XmlResource();
		rs.parseXml(xmlText);
		return rs;
	}

	/**
	 * kind of resource either Res (Android's resource) or xRes (developer's resource)
	 */
	public SourceType sourceType;

	/**
	 * type of resource
	 */
	public String resourceType;

	/**
	 * name of resource
	 */
	public String resourceName;
	
	/**
	 * type of resource. One of {@link ResourceType}
	 */
	public ResourceType xResourceType;

	/**
	 * parse xml to get resource
	 * 
	 * @param xmlText
	 */
	private void parseXml(String xmlText) {

		// Start offset of the type name: 1 skips "@", 2 skips "x@".
		int typeStart = 1;

		this.resourceName = xmlText;

		// Text that is null or has neither prefix leaves resourceName as the raw text and every
		// other field null.
		if ((this.resourceName == null) || !(resourceName.startsWith("@") || resourceName.startsWith("x@")))
			return;

		// "x@string/a" does not start with "@", so it takes offset 2.
		if (resourceName.startsWith("@"))
			typeStart = 1;
		else
			typeStart = 2;

		int slash = resourceName.indexOf("/");
		// At least two characters must follow the slash, so "@string/a" is left unparsed while
		// "@string/ab" gives type "string" and name "ab".
		if (slash == -1 || slash >= (resourceName.length() - 2))
			return;

		resourceType = resourceName.substring(typeStart, slash);
		resourceName = resourceName.substring(slash + 1);

		// The prefix picks the source kind: "x@string/ab" counts as xRes and "@string/ab" as Res.
		if (typeStart == 2)
			sourceType = SourceType.xRes;
		else
			sourceType = SourceType.Res;
		
		// Matching ignores case except for arrays, which match any type containing "array" such as
		// "string-array". Raw is never assigned here, and other types leave xResourceType null.
		if (resourceType.equalsIgnoreCase("string")) 
			xResourceType = ResourceType.String;
		else if (resourceType.equalsIgnoreCase("dimen")) 
			xResourceType = ResourceType.Dimen;
		else if (resourceType.equalsIgnoreCase("color"))
			xResourceType = ResourceType.Color;
		else if (resourceType.equalsIgnoreCase("drawable")) 
			xResourceType = ResourceType.Drawable;
		else if (resourceType.contains("array"))
			xResourceType = ResourceType.Array;
	}
}
