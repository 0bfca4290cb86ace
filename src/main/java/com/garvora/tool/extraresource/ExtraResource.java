/*
 * Loads resource folders named like Android resource directories from an xRes directory on disk or
 * in the assets, and at lookup time picks the best one for the current device configuration. A
 * loader sorts the folder names, parses each name into qualifiers with determineFolder, drops
 * folders whose screen size or smallest width exceed the device, and registers every entry name
 * against one XResource per folder. Public getters resolve a name by narrowing its candidate list
 * one qualifier at a time, in a fixed order, until exactly one XResource remains, then read the
 * typed value from it. newInstance must run before getInstance returns anything, and a load call
 * must run before lookups can find anything.
 */
package com.garvora.tool.extraresource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.cyneno.android.tool.Log;
import com.garvora.tool.extraresource.data.XmlAttributeReader;
import com.garvora.tool.extraresource.data.holder.ArrayHolder;
import com.garvora.tool.extraresource.data.holder.ColorHolder;
import com.garvora.tool.extraresource.data.holder.DimenHolder;
import com.garvora.tool.extraresource.data.holder.ResourceHolder;
import com.garvora.tool.extraresource.data.holder.StringHolder;
import com.garvora.tool.extraresource.file.XAssetFolder;
import com.garvora.tool.extraresource.file.XFolder;
import com.garvora.tool.extraresource.file.XOuterFile;
import com.garvora.tool.extraresource.file.XOuterFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ExtraResource implements ExtraConfig {
	/**
	 * Qualifier tokens that determineFolder recognises; the matching priority tables below map
	 * each token to the platform constant that is compared against the device value.
	 */
	private final List<String> RESOURCE_LIST = Arrays.asList("drawable", "values", "raw");
	private final List<String> LANGUAGE_LIST = Arrays.asList(LANGUAGE);
	private final List<String> ORIENTATION_LIST = Arrays.asList("port", "land");
	private final List<String> SCREEN_SIZE_LIST = Arrays.asList("small", "normal", "large", "xlarge");
	private final List<String> DENSITY_LIST = Arrays.asList("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");
	private final List<String> LAYOUT_DIRECTION_LIST = Arrays.asList("ldltr", "ldrtl");

	/**
	 * Filled in the constructor. Tokens absent from a table (for example densities the running SDK
	 * lacks) are never written into a folder property.
	 */
	private final Hashtable<String, Integer> ORIENTATION_PRIORITY_LIST = new Hashtable<>();
	private final Hashtable<String, Integer> SCREEN_SIZE_PRIORITY_LIST = new Hashtable<>();
	private final Hashtable<String, Integer> DENSITY_PRIORITY_LIST = new Hashtable<>();
	private final Hashtable<String, Integer> LAYOUT_DIRECTION_PRIORITY_LIST = new Hashtable<>();
	// folder name -> resource type (0 drawable, 1 values, 2 raw)
	private final Hashtable<String, Integer> RESOURCE_TYPE_LIST = new Hashtable<String, Integer>();

	/**
	 * Process-wide instance created by newInstance; getInstance returns null until then.
	 */
	private static ExtraResource self;
	private Context context;
	/**
	 * Resource name to every candidate XResource with that name, in folder load order. Keys are
	 * names only, so a string and a drawable with the same name share one candidate list.
	 */
	private final Hashtable<String, Vector<XResource>> xResourceList;
	/**
	 * Plain natural string order, used to sort folder names so that load order, and thus candidate
	 * order, is deterministic.
	 */
	private Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	};
	/**
	 * Qualifier steps in the order getXResource narrows candidates: earlier steps decide before
	 * later ones.
	 */
	private static final int LANGUAGE_QUALIFIER = 0;
	private static final int REGION_QUALIFIER = LANGUAGE_QUALIFIER + 1;
	private static final int LAYOUT_DIRECTION_QUALIFIER = REGION_QUALIFIER + 1;
	private static final int SMALLEST_WIDTH_QUALIFIER = LAYOUT_DIRECTION_QUALIFIER + 1;
	private static final int AVAILABLE_WIDTH_QUALIFIER = SMALLEST_WIDTH_QUALIFIER + 1;
	private static final int AVAILABLE_HEIGHT_QUALIFIER = AVAILABLE_WIDTH_QUALIFIER + 1;
	private static final int SCREEN_SIZE_QUALIFIER = AVAILABLE_HEIGHT_QUALIFIER + 1;
	private static final int SCREEN_ORIENTATION_QUALIFIER = SCREEN_SIZE_QUALIFIER + 1;
	private static final int SCREEN_DENSITY_QUALIFIER = SCREEN_ORIENTATION_QUALIFIER + 1;
	
	/**
	 * Screen sizes and densities in preference order, starting at the device's own bucket, going
	 * up to the largest, then down from just below the device's bucket; built once in the
	 * constructor.
	 */
	private ArrayList<Integer> screenSizeCheckList;
	private ArrayList<Integer> densityCheckList;
	
	@TargetApi(23)
	private ExtraResource(Context context) {
		this.context = context;
		xResourceList = new Hashtable<String, Vector<XResource>>();

		final int releaseSDK = Build.VERSION.SDK_INT;

		RESOURCE_TYPE_LIST.put("drawable", 0);
		RESOURCE_TYPE_LIST.put("values", 1);
		RESOURCE_TYPE_LIST.put("raw", 2);

		ORIENTATION_PRIORITY_LIST.put("land", Configuration.ORIENTATION_LANDSCAPE);
		ORIENTATION_PRIORITY_LIST.put("port", Configuration.ORIENTATION_PORTRAIT);

		SCREEN_SIZE_PRIORITY_LIST.put("small", Configuration.SCREENLAYOUT_SIZE_SMALL);
		SCREEN_SIZE_PRIORITY_LIST.put("normal", Configuration.SCREENLAYOUT_SIZE_NORMAL);
		SCREEN_SIZE_PRIORITY_LIST.put("large", Configuration.SCREENLAYOUT_SIZE_LARGE);
		SCREEN_SIZE_PRIORITY_LIST.put("xlarge", Configuration.SCREENLAYOUT_SIZE_XLARGE);

		// Layout direction tokens are only registered on API 17 and up, and determineFolder checks
		// the same level before reading this table, so an unboxing of a missing entry never
		// happens there.
		if (releaseSDK >= Build.VERSION_CODES.JELLY_BEAN) {
			LAYOUT_DIRECTION_PRIORITY_LIST.put("ldltr", View.LAYOUT_DIRECTION_LTR);
			LAYOUT_DIRECTION_PRIORITY_LIST.put("ldrtl", View.LAYOUT_DIRECTION_RTL);
		}

		// A density token is recorded only when it is in both DENSITY_LIST and this table, so for
		// example an xxhdpi folder keeps density 0 on an SDK below JELLY_BEAN.
		DENSITY_PRIORITY_LIST.put("ldpi", DisplayMetrics.DENSITY_LOW);
		DENSITY_PRIORITY_LIST.put("mdpi", DisplayMetrics.DENSITY_MEDIUM);
		DENSITY_PRIORITY_LIST.put("tv", DisplayMetrics.DENSITY_TV);
		DENSITY_PRIORITY_LIST.put("hdpi", DisplayMetrics.DENSITY_HIGH);
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			DENSITY_PRIORITY_LIST.put("280", DisplayMetrics.DENSITY_280);
		}
		DENSITY_PRIORITY_LIST.put("xhdpi", DisplayMetrics.DENSITY_XHIGH);
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			DENSITY_PRIORITY_LIST.put("360", DisplayMetrics.DENSITY_360);
		}
		if (releaseSDK >= Build.VERSION_CODES.KITKAT) {
			DENSITY_PRIORITY_LIST.put("400", DisplayMetrics.DENSITY_400);
		}
		if (releaseSDK >= Build.VERSION_CODES.M) {
			DENSITY_PRIORITY_LIST.put("420", DisplayMetrics.DENSITY_420);
		}
		if (releaseSDK >= Build.VERSION_CODES.JELLY_BEAN) {
			DENSITY_PRIORITY_LIST.put("xxhdpi", DisplayMetrics.DENSITY_XXHIGH);
		}
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			DENSITY_PRIORITY_LIST.put("560", DisplayMetrics.DENSITY_560);
		}
		if (releaseSDK >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			DENSITY_PRIORITY_LIST.put("xxxhdpi", DisplayMetrics.DENSITY_XXXHIGH);
		}
		
		
		// Ascending lists that mirror the priority tables; their order drives the walk that builds
		// the check lists.
		List<Integer> screenSizeList = Arrays.asList(Configuration.SCREENLAYOUT_SIZE_SMALL, Configuration.SCREENLAYOUT_SIZE_NORMAL,
				Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		ArrayList<Integer> screenDensityList = new ArrayList<Integer>();
		screenDensityList.add(DisplayMetrics.DENSITY_LOW);
		screenDensityList.add(DisplayMetrics.DENSITY_MEDIUM);
		screenDensityList.add(DisplayMetrics.DENSITY_TV);
		screenDensityList.add(DisplayMetrics.DENSITY_HIGH);
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			screenDensityList.add(DisplayMetrics.DENSITY_280);
		}
		screenDensityList.add(DisplayMetrics.DENSITY_XHIGH);
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			screenDensityList.add(DisplayMetrics.DENSITY_360);
		}
		if (releaseSDK >= Build.VERSION_CODES.KITKAT) {
			screenDensityList.add(DisplayMetrics.DENSITY_400);
		}
		if (releaseSDK >= Build.VERSION_CODES.JELLY_BEAN) {
			screenDensityList.add(DisplayMetrics.DENSITY_XXHIGH);
		}
		if (releaseSDK >= Build.VERSION_CODES.LOLLIPOP) {
			screenDensityList.add(DisplayMetrics.DENSITY_560);
		}
		if (releaseSDK >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			screenDensityList.add(DisplayMetrics.DENSITY_XXXHIGH);
		}
		XProperty xDeviceProperty = getCurrentProperty();
		Log.e("xDeviceProperty.xScreenSize = " + xDeviceProperty.xScreenSize);
		Log.e("xDeviceProperty.xDensity = " + xDeviceProperty.xDensity);
		int screenSizeIndex = 0;
		int screenDensityIndex = 0;

		// Index of the first bucket at least as large as the device value; if none is, the index
		// stays 0.
		for(int i =0; i < screenSizeList.size(); i++) {
			int screenSize = screenSizeList.get(i);
			if(screenSize >= xDeviceProperty.xScreenSize) {
				screenSizeIndex = i;
				break;
			}
		}
		for(int i =0; i < screenDensityList.size(); i++) {
			int screenDensity = screenDensityList.get(i);
			if(screenDensity >= xDeviceProperty.xDensity) {
				screenDensityIndex = i;
				break;
			}
		}
		screenSizeCheckList = new ArrayList<Integer>();
		densityCheckList = new ArrayList<Integer>();
		int offset = 1;
		int tmpScreenSizeIndex = screenSizeIndex;
		int tmpScreenDensityIndex = screenDensityIndex;
		// walk upward from the device's index, then back downward below it
		for(int i = 0; i < screenSizeList.size(); i++) {
			screenSizeCheckList.add(screenSizeList.get(screenSizeIndex));
			if(screenSizeIndex == screenSizeList.size() - 1) {
				offset = -1;
				screenSizeIndex = tmpScreenSizeIndex;
			}
			screenSizeIndex = screenSizeIndex + offset;
		}
		
		offset = 1;
		// Same walk for densities. On LOLLIPOP and up with a 480 dpi device: 480, 560, 640, then
		// 400, 360, 320, 280, 240, 213, 160, 120.
		for(int i = 0; i < screenDensityList.size(); i++) {
			densityCheckList.add(screenDensityList.get(screenDensityIndex));
			if(screenDensityIndex == screenDensityList.size() - 1) {
				offset = -1;
				screenDensityIndex = tmpScreenDensityIndex;
			}
			screenDensityIndex = screenDensityIndex + offset;
		}
	}

	/**
	 * Only the first call creates the instance; later calls keep the first Context.
	 */
	public static final void newInstance(Context context) {
		if (self == null) {
			self = new ExtraResource(context);
		}
	}

	public static final ExtraResource getInstance() {
		return self;
	}

	public Context getContext() {
		return context;
	}

	public boolean loadResourceFromFile(String xResDir) {
		return loadResourceFromFile(new File(xResDir));
	}

	/**
	 * Expects a child named xRes inside the given directory; each subdirectory of xRes becomes one
	 * folder, and plain files there are ignored. Returns false when the directory, xRes or any
	 * subdirectory is missing, leaving previously loaded resources untouched in those cases.
	 */
	public boolean loadResourceFromFile(File baseXResDir) {
		if (baseXResDir.isDirectory()) {
			String[] fileArray = baseXResDir.list();

			if (fileArray != null && Arrays.asList(fileArray).contains("xRes")) {
				File xResDir = new File(baseXResDir, "xRes");
				String[] xResList = xResDir.list();

				if (xResList == null)
					return false;

				Arrays.sort(xResList, comparator);

				List<String> list = Arrays.asList(xResList);

				ArrayList<XFolder> xFolderList = new ArrayList<>();

				for (String folderOrFile : list) {
					File subFile = new File(xResDir, folderOrFile);
					if (subFile.isDirectory()) {
						Log.e("subFile = " + subFile.getAbsolutePath());
						Log.e("subFile.isDirectory() = " + subFile.isDirectory());
						Log.e("subFile.exists() = " + subFile.exists());
						xFolderList.add(new XFolder(subFile));
					}
				}

				if (xFolderList.size() > 0) {
					loadResource(xFolderList);
					return true;
				}
			}
		}

		return false;
	}

	public boolean loadResourceFromAsset() {
		return loadResourceFromAsset(null);
	}

	/**
	 * A null base means the asset root. Every entry under xRes becomes a folder here, files
	 * included. Returns true once xRes exists, even if it is empty, in which case previously
	 * loaded resources are cleared. An IOException from listing is printed and the result stays
	 * false.
	 */
	public boolean loadResourceFromAsset(String baseXResDir) {
		boolean loaded = false;
		if (baseXResDir == null)
			baseXResDir = "";
		AssetManager assetManager = context.getAssets();
		String[] fileArray;

		try {
			fileArray = assetManager.list(baseXResDir);

			if (fileArray != null && Arrays.asList(fileArray).contains("xRes")) {

				String xResDir = (baseXResDir.length() > 0 ? baseXResDir + "/" : "") + "xRes";
				String[] xResList = assetManager.list(xResDir);

				if (xResList == null)
					return false;

				Arrays.sort(xResList, comparator);

				List<String> list = Arrays.asList(xResList);

				ArrayList<XAssetFolder> xFolderList = new ArrayList<>();
				File tmpFile = null;
				for (String folderOrFile : list) {
					Log.e("sub = " + folderOrFile);
					tmpFile = new File(xResDir, folderOrFile);
					// The asset path is the absolute path with its first character dropped, so it
					// relies on that path starting with a separator before xResDir.
					xFolderList.add(new XAssetFolder(context, tmpFile.getAbsolutePath().substring(1)));
				}

				loadResource(xFolderList);
				loaded = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return loaded;
	}

	/**
	 * Replaces everything loaded before. Folders whose screen size or smallest width exceed the
	 * device are skipped outright, so at lookup time no candidate is larger than the device on
	 * those two qualifiers, as measured at load time.
	 */
	private <T extends XOuterFolder> void loadResource(List<T> xFolderList) {
		xResourceList.clear();

		XProperty xDeviceProperty = getCurrentProperty();

		for (T xOuterFolder : xFolderList) {
			// determine property of XFolder
			determineFolder(xOuterFolder);

			XProperty xProperty = xOuterFolder.xProperty;
			Log.e("loadResource " + xOuterFolder.getName());
			if (xProperty.xScreenSize > xDeviceProperty.xScreenSize) {
				continue;
			}
			if (xProperty.xSmallestWidth > xDeviceProperty.xSmallestWidth) {
				continue;
			}
			loadResource(xOuterFolder);
		}

		Enumeration<String> keys = xResourceList.keys();
		float xSWTmpValue;
		XResource xSWResource;
		// For each name, among candidates that set a smallest width, keep only the one closest
		// below the device value and drop the rest; unqualified candidates (0) stay. Example:
		// device sw 411 with sw320 and sw360 folders gives differences 91 and 51, so only sw360
		// survives. On equal differences the earlier one in load order is kept.
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Vector<XResource> resourceList = xResourceList.get(key);
			// SmallestWidth resource check
			Vector<XResource> swResourceList = new Vector<XResource>();
			xSWTmpValue = Float.MAX_VALUE;
			xSWResource = null;
			for (XResource resource : resourceList) {
				XProperty xProperty = resource.xProperty;
				if (xProperty.xSmallestWidth > 0) {
					swResourceList.add(resource);
					float compareValue = xDeviceProperty.xSmallestWidth - xProperty.xSmallestWidth;
					if (compareValue < xSWTmpValue) {
						xSWTmpValue = compareValue;
						xSWResource = resource;
					}
				}
			}

			for (XResource resource : swResourceList) {
				if (!resource.equals(xSWResource)) {
					resourceList.remove(resource);
				}
			}
		}
	}

	/**
	 * One XResource holds every entry of the folder and is shared by all names registered from it,
	 * so each name's candidate list holds one element per folder that defines it.
	 */
	private void loadResource(XOuterFolder xOuterFolder) {
		XProperty xProperty = xOuterFolder.xProperty;
		XResource xResource = new XResource(xProperty);

		XOuterFile[] xFileList = xOuterFolder.getFileList();

		Log.e("xFileList = " + xFileList);
		if (xFileList != null && xFileList.length > 0) {
			for (int i = 0; i < xFileList.length; i++) {
				XOuterFile xFile = xFileList[i];
				Log.e("xFile.getName = " + xFile.getName());

				Log.e("xOuterFolder.xResourceType = " + xOuterFolder.xResourceType);
				// Type comes from the folder token matched in determineFolder: drawable and raw
				// register by file name, values parse the XML, and any other value adds nothing.
				switch (xOuterFolder.xResourceType) {
				case 0:
					xResource.setDrawable(xFile, xProperty.xDensity);
					addToResource(xFile.getName(), xResource);
					break;
				case 1:
					// Only the first holder read from the file is used; its dimens, strings,
					// colors and both array kinds are all stored in the same XResource.
					XmlAttributeReader<ResourceHolder> resourceReader = new XmlAttributeReader<ResourceHolder>(
							new ResourceHolder());

					resourceReader.read(xFile.openInputStream());
					Log.e("resourceReader.getDataSize() = " + resourceReader.getDataSize());
					if (resourceReader.getDataSize() > 0) {
						ResourceHolder resourceHolder = resourceReader.getData(0);
						Vector<DimenHolder> dimenList = resourceHolder.getDimens();
						Vector<StringHolder> stringList = resourceHolder.getStrings();
						Vector<ColorHolder> colorList = resourceHolder.getColors();
						Vector<ArrayHolder> stringArrayList = resourceHolder.getStringArray();
						Vector<ArrayHolder> intArrayList = resourceHolder.getIntArray();

						Log.e("intArrayList = " + intArrayList);
						if (dimenList != null) {
							for (DimenHolder dimenHolder : dimenList) {
								xResource.setDimension(dimenHolder);
								addToResource(dimenHolder.getName(), xResource);
							}
						}

						if (stringList != null) {
							for (StringHolder stringHolder : stringList) {
								xResource.setString(stringHolder);
								addToResource(stringHolder.getName(), xResource);
							}
						}

						if (colorList != null) {
							for (ColorHolder colorHolder : colorList) {
								xResource.setColor(colorHolder);
								addToResource(colorHolder.getName(), xResource);
							}
						}

						if (stringArrayList != null) {
							for (ArrayHolder arrayHolder : stringArrayList) {
								xResource.setArray(arrayHolder);
								addToResource(arrayHolder.getName(), xResource);
							}
						}

						if (intArrayList != null) {
							for (ArrayHolder arrayHolder : intArrayList) {
								xResource.setArray(arrayHolder);
								addToResource(arrayHolder.getName(), xResource);
							}
						}
					}
					break;
				case 2:
					xResource.setRaw(xFile);
					addToResource(xFile.getName(), xResource);
					break;
				}
			}
		}
	}

	private void addToResource(String resName, XResource xResource) {
		Vector<XResource> resList;
		resList = xResourceList.get(resName);
		if (resList == null) {
			resList = new Vector<XResource>();
			xResourceList.put(resName, resList);
		}
		resList.add(xResource);
	}

	/**
	 * Returns the stream opened by the selected candidate, or null when no single candidate is
	 * chosen or it holds no raw entry of that name; closing it is left to the caller.
	 */
	public InputStream openRawResource(String name) {
		return (InputStream) getXResource(XmlResource.ResourceType.Raw, name);
	}

	/**
	 * public methods
	 */
	public Drawable getDrawable(String name) {
		return (Drawable) getXResource(XmlResource.ResourceType.Drawable, name);
	}

	public String getString(String name) {
		return (String) getXResource(XmlResource.ResourceType.String, name);
	}

	/**
	 * Returns 0 when the name cannot be resolved, so a missing dimension is indistinguishable from
	 * a zero one.
	 */
	public float getDimension(String name) {
		Float result = (Float) getXResource(XmlResource.ResourceType.Dimen, name);
		return result == null ? 0 : result.floatValue();
	}

	/**
	 * Rounds the pixel value half up through BigDecimal: 2.5 becomes 3, 2.4 becomes 2, and -2.5
	 * becomes -3.
	 */
	public int getDimensionPixelOffset(String name) {
		float result = getDimension(name);

		BigDecimal value = new BigDecimal(result);
		return value.setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/**
	 * Missing colors come back as 0.
	 */
	public int getColor(String name) {
		Integer result = (Integer) getXResource(XmlResource.ResourceType.Color, name);
		if (result == null) {
			result = 0;
		}
		return result;
	}

	/**
	 * Null when unresolved; converting items is left to ArrayHolder, which receives this instance.
	 */
	public String[] getStringArray(String name) {
		ArrayHolder arrayHolder = (ArrayHolder) getXResource(XmlResource.ResourceType.Array, name);

		return arrayHolder == null ? null : arrayHolder.getStringArray(this);
	}

	public int[] getIntArray(String name) {
		ArrayHolder arrayHolder = (ArrayHolder) getXResource(XmlResource.ResourceType.Array, name);

		return arrayHolder == null ? null : arrayHolder.getIntArray(this);
	}
	/**
	 * Resolves the single candidate for the name first, then asks it for the typed value; if that
	 * candidate has the name only under another type, its accessor yields null. When no candidate
	 * is found each case falls through to the final null return.
	 */
	private Object getXResource(XmlResource.ResourceType type, String name) {
		XResource xResource = getXResource(name);
		switch (type) {
		case Drawable:
			if (xResource != null) {
				return xResource.getDrawable(name);
			}
			break;
		case String:
			if (xResource != null) {
				return xResource.getString(name);
			}
		case Dimen:
			if (xResource != null) {
				return xResource.getDimension(name);
			}
		case Color:
			if (xResource != null) {
				return xResource.getColor(name);
			}
		case Array:
			if (xResource != null) {
				return xResource.getArray(name);
			}
		case Raw:
			if (xResource != null) {
				return xResource.openRawResource(name);
			}
			break;
		}
		return null;
	}

	/**
	 * Reads the live configuration on every call, so rotation or locale changes affect which
	 * candidate is chosen.
	 */
	private synchronized XResource getXResource(String name) {
		XProperty xDeviceProperty = getCurrentProperty();
		Vector<XResource> resourceList = xResourceList.get(name);

		return getXResource(xDeviceProperty, resourceList);
	}

	/**
	 * Narrows the candidate list one qualifier at a time and returns a result only if exactly one
	 * candidate remains at the end; zero or several remaining give null. Example: values
	 * (orientation 0) and values-land (2): a landscape device keeps values-land, a portrait device
	 * (1) matches nothing, retries with 0 and keeps values.
	 */
	private XResource getXResource(XProperty xDeviceProperty, Vector<XResource> resourceList) {
		Vector<XResource> tmpResourceList;
		for (int qualifier = LANGUAGE_QUALIFIER; qualifier <= SCREEN_DENSITY_QUALIFIER; qualifier++) {
			if (resourceList == null) {
				break;
			}

			float xPropertyValue = 0;
			switch (qualifier) {
			case LANGUAGE_QUALIFIER:
				xPropertyValue = xDeviceProperty.xLanguage;
				break;
			case REGION_QUALIFIER:
				xPropertyValue = xDeviceProperty.xRegion;
				break;
			case LAYOUT_DIRECTION_QUALIFIER:
				xPropertyValue = xDeviceProperty.xLayoutDirection;
				break;
			case SMALLEST_WIDTH_QUALIFIER:
				xPropertyValue = xDeviceProperty.xSmallestWidth;
				break;
			case AVAILABLE_WIDTH_QUALIFIER:
				xPropertyValue = xDeviceProperty.xAvailableWidth;
				break;
			case AVAILABLE_HEIGHT_QUALIFIER:
				xPropertyValue = xDeviceProperty.xAvailableHeight;
				break;
			case SCREEN_SIZE_QUALIFIER:
				xPropertyValue = xDeviceProperty.xScreenSize;
				break;
			case SCREEN_ORIENTATION_QUALIFIER:
				xPropertyValue = xDeviceProperty.xOrientation;
				break;
			case SCREEN_DENSITY_QUALIFIER:
				xPropertyValue = xDeviceProperty.xDensity;
				break;
			}

			tmpResourceList = resourceList;
			// Tries the device's exact value first (a width or height qualifier up to it). If
			// nothing matches, it retries with 0, which is the value of a folder that does not
			// name this qualifier, so unqualified resources act as the fallback.
			resourceList = findXResource(xDeviceProperty, tmpResourceList, qualifier, xPropertyValue);
			if (resourceList == null && xPropertyValue != 0) {
				xPropertyValue = 0;
				resourceList = findXResource(xDeviceProperty, tmpResourceList, qualifier, xPropertyValue);
			}
			
			// second checking
			if (resourceList != null && xPropertyValue == 0) {
				switch (qualifier) {
				// Unqualified candidates count as NORMAL. Example: a NORMAL device with default
				// and large folders uses [2, 3, 4, 1], so the default folder wins.
				case SCREEN_SIZE_QUALIFIER:
					// keep the resources of the first screen size in check order that has any
					tmpResourceList = null;
					for(int currentScreenSize : screenSizeCheckList) {
						for(XResource resource : resourceList) {
							XProperty tProperty = resource.xProperty;
							int tXScreenSize = tProperty.xScreenSize;
							if(tXScreenSize == 0) {
								tXScreenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
							}
							if(currentScreenSize == tXScreenSize) {
								if(tmpResourceList == null) {
									tmpResourceList = new Vector<XResource>();
								}
								tmpResourceList.add(resource);
							}
						}
						
						if(tmpResourceList != null) {
							break;
						}
					}
					resourceList = tmpResourceList;
					break;
				// Unqualified candidates count as 160 dpi. Example: a 480 dpi device with default
				// and hdpi folders gets no exact match, then the check order reaches 240 before
				// 160, so hdpi wins.
				case SCREEN_DENSITY_QUALIFIER:
					// keep the resources of the first density in check order that has any
					tmpResourceList = null;
					
					for(int currentDPI : densityCheckList) {
						for(XResource resource : resourceList) {
							XProperty tProperty = resource.xProperty;
							int tXDensity = tProperty.xDensity;
							if(tXDensity == 0) {
								tXDensity = DisplayMetrics.DENSITY_MEDIUM;
							}
							if(currentDPI == tXDensity) {
								if(tmpResourceList == null) {
									tmpResourceList = new Vector<XResource>();
								}
								tmpResourceList.add(resource);
							}
						}
						
						if(tmpResourceList != null) {
							break;
						}
					}
					
					resourceList = tmpResourceList;
					break;
				}
			}
		}

		if (resourceList != null && resourceList.size() == 1) {
			return resourceList.get(0);
		}

		return null;
	}


	/**
	 * Returns null rather than an empty list when nothing passes, which is what the caller tests
	 * for its fallback.
	 */
	private Vector<XResource> findXResource(XProperty xDeviceProperty, Vector<XResource> resourceList, int qualifier,
			float xPropertyValue) {
		Vector<XResource> resultResourceList = null;
		for (XResource resource : resourceList) {
			XProperty tProperty = resource.xProperty;
			boolean isAdd = false;
			// Language, region, layout direction and orientation need equality, so a device value
			// of 0 matches only folders without that qualifier.
			switch (qualifier) {
			case LANGUAGE_QUALIFIER:
				isAdd = tProperty.xLanguage == xPropertyValue;
				break;
			case REGION_QUALIFIER:
				isAdd = tProperty.xRegion == xPropertyValue;
				break;
			case LAYOUT_DIRECTION_QUALIFIER:
				isAdd = tProperty.xLayoutDirection == xPropertyValue;
				break; 
			case SMALLEST_WIDTH_QUALIFIER:
				// With 0, any candidate whose value does not exceed the device's is kept. An
				// unqualified folder has 0 there and always passes. A non-zero value keeps only the
				// qualified candidates that do not exceed it, so they win over unqualified ones.
				isAdd = (xPropertyValue == 0 && tProperty.xSmallestWidth <= xDeviceProperty.xSmallestWidth)
						|| (xPropertyValue != 0 && tProperty.xSmallestWidth > 0 && tProperty.xSmallestWidth <= xPropertyValue);
				break; 
			case AVAILABLE_WIDTH_QUALIFIER:
				// Same rule as smallest width, applied to the available width; several qualified
				// candidates can pass together.
				isAdd = (xPropertyValue == 0 && tProperty.xAvailableWidth <= xDeviceProperty.xAvailableWidth)
						|| (xPropertyValue != 0 && tProperty.xAvailableWidth > 0 && tProperty.xAvailableWidth <= xPropertyValue);
				break; 
			case AVAILABLE_HEIGHT_QUALIFIER:
				isAdd = (xPropertyValue == 0 && tProperty.xAvailableHeight <= xDeviceProperty.xAvailableHeight)
						|| (xPropertyValue != 0 && tProperty.xAvailableHeight > 0 && tProperty.xAvailableHeight <= xPropertyValue);
				break; 
			// A 0 value passes every candidate; the caller then applies its preference order.
			case SCREEN_SIZE_QUALIFIER:
				isAdd = xPropertyValue == 0 || tProperty.xScreenSize == xPropertyValue;
				break;
			case SCREEN_ORIENTATION_QUALIFIER:
				isAdd = tProperty.xOrientation == xPropertyValue;
				break;
			case SCREEN_DENSITY_QUALIFIER:
				isAdd = xPropertyValue == 0 || tProperty.xDensity == xPropertyValue;
				break;
			}
			
			if(isAdd) {
				if(resultResourceList == null) {
					resultResourceList = new Vector<XResource>();
				}
								
				resultResourceList.add(resource);
			}
		}
		
		
		return resultResourceList;
	}

	@SuppressLint("NewApi")
	private XProperty getCurrentProperty() {
		XProperty xProperty = new XProperty();
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Locale locale = configuration.locale;
		// Width and height in dp. Example: 1080 by 1920 pixels at density 3.0 gives 360 by 640 dp,
		// so the smallest width is 360.
		float aWidth = displayMetrics.widthPixels / displayMetrics.density;
		float aHeight = displayMetrics.heightPixels / displayMetrics.density;

		// define property
		xProperty.xLanguage = LANGUAGE_LIST.indexOf(locale.getLanguage()) + 1;
		// Regions are compared by hash code on both sides; determineFolder hashes the text after
		// the leading r.
		xProperty.xRegion = locale.getCountry().hashCode();
		xProperty.xOrientation = configuration.orientation;
		xProperty.xScreenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		xProperty.xDensity = displayMetrics.densityDpi;
		xProperty.xSmallestWidth = (aWidth > aHeight ? aHeight : aWidth);
		xProperty.xAvailableWidth = aWidth;
		xProperty.xAvailableHeight = aHeight;
		// Stays 0 below API 17.
		xProperty.xLayoutDirection = 0;

		// ----Android 4.2
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			xProperty.xLayoutDirection = configuration.getLayoutDirection();
		}

		return xProperty;
	}

	/**
	 * Splits the folder name on dashes and tests every token against every rule, so a later token
	 * of the same kind overwrites an earlier one. Example: values-rUS-sw600dp-land-hdpi sets type
	 * 1, region hash of US, smallest width 600, landscape and 240 dpi.
	 */
	private void determineFolder(XOuterFolder xFolder) {
		String folder = xFolder.getName();
		XProperty xProperty = xFolder.xProperty;
		String[] subFolderList = folder.split("-");
		String sub;

		for (int subIndex = 0; subIndex < subFolderList.length; subIndex++) {
			sub = subFolderList[subIndex];

			if (RESOURCE_LIST.contains(sub)) {

				xFolder.xResourceType = RESOURCE_TYPE_LIST.get(sub);
			}

			if (LANGUAGE_LIST.contains(sub)) {
				xProperty.xLanguage = LANGUAGE_LIST.indexOf(sub) + 1;
			}

			// The first token is the resource type, so raw is never read as a region. After
			// stripping, sub holds the shortened text for the remaining checks.
			if (subIndex != 0 && sub.startsWith("r")) {
				sub = sub.substring(1);
				xProperty.xRegion = sub.hashCode();
			}

			// sw600dp starts with s, so the width check below does not also take it. A non-numeric
			// middle such as swxdp makes parseFloat throw NumberFormatException, which propagates
			// out of the load.
			if (sub.startsWith("sw") && sub.endsWith("dp")) {
				sub = sub.substring(2, sub.length() - 2);
				xProperty.xSmallestWidth = Float.parseFloat(sub);
			}

			if (sub.startsWith("w") && sub.endsWith("dp")) {
				sub = sub.substring(1, sub.length() - 2);
				xProperty.xAvailableWidth = Float.parseFloat(sub);
			}

			// hdpi ends with dpi rather than dp, so density tokens are not read as heights.
			if (sub.startsWith("h") && sub.endsWith("dp")) {
				sub = sub.substring(1, sub.length() - 2);
				xProperty.xAvailableHeight = Float.parseFloat(sub);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && LAYOUT_DIRECTION_LIST.contains(sub)) {
				xProperty.xLayoutDirection = LAYOUT_DIRECTION_PRIORITY_LIST.get(sub);
			}

			if (ORIENTATION_LIST.contains(sub)) {
				xProperty.xOrientation = ORIENTATION_PRIORITY_LIST.get(sub);
			}

			if (SCREEN_SIZE_LIST.contains(sub)) {
				xProperty.xScreenSize = SCREEN_SIZE_PRIORITY_LIST.get(sub);
			}

			if (DENSITY_LIST.contains(sub) && DENSITY_PRIORITY_LIST.containsKey(sub)) {
				xProperty.xDensity = DENSITY_PRIORITY_LIST.get(sub);
			}
		}
	}

	/**
	 * A drawable file plus the density of the folder it came from, 0 for an unqualified folder.
	 */
	class XDrawable {
		public XOuterFile xFile;
		public int density;

		public XDrawable(XOuterFile xFile, int density) {
			this.xFile = xFile;
			this.density = density;
		}
	}

	/**
	 * All entries of one folder, one table per type keyed by name, sharing the folder's parsed
	 * property for matching.
	 */
	class XResource {
		private Hashtable<String, XDrawable> xDrawableList;
		private Hashtable<String, XOuterFile> xRawList;
		private Hashtable<String, StringHolder> xStringList;
		private Hashtable<String, DimenHolder> xDimensionList;
		private Hashtable<String, ColorHolder> xColorList;
		private Hashtable<String, ArrayHolder> xArrayList;

		private XProperty xProperty;

		public XResource(XProperty xProperty) {
			this.xProperty = xProperty;
			xDrawableList = new Hashtable<String, XDrawable>();
			xRawList = new Hashtable<String, XOuterFile>();
			xStringList = new Hashtable<String, StringHolder>();
			xDimensionList = new Hashtable<String, DimenHolder>();
			xColorList = new Hashtable<String, ColorHolder>();
			xArrayList = new Hashtable<String, ArrayHolder>();
		}

		/**
		 * Returns the name itself when present under the given type, or under any type when type
		 * is null; otherwise null.
		 */
		public String getIdentifier(String name, XmlResource.ResourceType type) {
			boolean isValid = false;
			if (type != null) {
				isValid = isContain(name, type);
			} else {
				isValid = isContain(name, XmlResource.ResourceType.Drawable) || isContain(name, XmlResource.ResourceType.String)
						|| isContain(name, XmlResource.ResourceType.Dimen) || isContain(name, XmlResource.ResourceType.Color)
						|| isContain(name, XmlResource.ResourceType.Array) || isContain(name, XmlResource.ResourceType.Raw);
			}

			return (isValid) ? name : null;
		}

		private boolean isContain(String key, XmlResource.ResourceType type) {
			boolean result = false;
			switch (type) {
			case Drawable:
				result = xDrawableList.containsKey(key);
				break;
			case String:
				result = xStringList.containsKey(key);
				break;
			case Dimen:
				result = xDimensionList.containsKey(key);
				break;
			case Color:
				result = xColorList.containsKey(key);
				break;
			case Array:
				result = xArrayList.containsKey(key);
				break;
			case Raw:
				result = xRawList.containsKey(key);
				break;
			}

			return result;
		}

		// private methods
		private void setRaw(XOuterFile file) {
			xRawList.put(file.getName(), file);
		}

		private InputStream openRawResource(String key) {
			XOuterFile xFile = xRawList.get(key);

			return xFile != null ? xFile.openInputStream() : null;
		}

		private void setArray(ArrayHolder arrayItem) {
			xArrayList.put(arrayItem.getName(), arrayItem);
		}

		private ArrayHolder getArray(String key) {
			return xArrayList.get(key);
		}

		private void setString(StringHolder value) {
			xStringList.put(value.getName(), value);
		}

		private String getString(String key) {
			StringHolder holder = xStringList.get(key);

			return holder == null ? null : holder.getResourceValue();
		}

		private void setColor(ColorHolder color) {
			xColorList.put(color.getName(), color);
		}

		private Integer getColor(String key) {
			ColorHolder color = xColorList.get(key);

			return color == null ? null : color.getResourceValue();
		}

		private void setDrawable(XOuterFile xFile, int density) {
			xDrawableList.put(xFile.getName(), new XDrawable(xFile, density));
		}

		/**
		 * Decodes the file on every call, scaling from the folder density (160 when unqualified)
		 * to the device density. Example: a 72 pixel image from an hdpi folder on a 480 dpi device
		 * decodes to 144 pixels. Returns null if the stream cannot be opened or decoding fails.
		 */
		private Drawable getDrawable(String key) {
			Drawable drawable = null;
			XDrawable xDrawable = xDrawableList.get(key);

			if (xDrawable != null) {
				InputStream inputStream = xDrawable.xFile.openInputStream();
				if (inputStream != null) {
					int deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
					BitmapFactory.Options options = new BitmapFactory.Options();
					if (xDrawable.density != 0) {
						options.inDensity = xDrawable.density;
					} else {
						options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
					}

					options.inScaled = true;
					options.inTargetDensity = deviceDensity;

					Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap != null) {
						bitmap.setDensity(deviceDensity);
						drawable = new BitmapDrawable(context.getResources(), bitmap);
					}
				}
			}

			return drawable;
		}

		private void setDimension(DimenHolder dimension) {
			xDimensionList.put(dimension.getName(), dimension);
		}

		/**
		 * Returns 0 for a missing name. Dp and sp values are converted to pixels with the current
		 * metrics, so 16dp at density 2.0 gives 32; any other unit type is returned as stored.
		 */
		private float getDimension(String key) {
			float result = 0.0f;

			DimenHolder dimenHolder = xDimensionList.get(key);
			if (dimenHolder == null) {
				result = 0;
			} else {
				result = dimenHolder.getResourceValue();

				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				switch (dimenHolder.getValueType()) {
				case Dp:
					result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, result, metrics);
					break;
				case Sp:
					result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, result, metrics);
					break;
				}
			}

			return result;
		}
	}

}
