import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * This is a class for handling the caching of image data. It uses a registry of
 * paths that map to the actual data to minimize memory consumption.
 */
public class ImageCache {
	/**
	 * This is the image path.
	 */
	public String path;
	/**
	 * This is the image data.
	 */
	public Image image;
	/**
	 * This provides quick access to the loaded image assets.
	 */
	public static Hashtable cache;

	/**
	 * This returns the cached image asset, loading it if necessary.
	 *
	 * @param name
	 * @return result
	 */
	public static ImageCache load(String name) {
		// A missing leading slash is added, so "chip1.png" and "/chip1.png" share one entry for
		// all callers.
		if (cache == null) {
			cache = new Hashtable();
		}
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		ImageCache result = (ImageCache)cache.get(name);
		// A load that fails is still cached with a null image, so later calls return that entry
		// without retrying.
		if (result == null) {
			cache.put(name, readImage(name));
			result = (ImageCache)cache.get(name);
		}
		return result;
	}

	/**
	 * This removes the asset from the cache and returns null.
	 *
	 * @param asset
	 * @return null
	 */
	public static ImageCache unload(final ImageCache asset) {
		// Only the table entry is dropped, and holders keep their reference. The null return lets
		// a caller write x = unload(x).
		if (asset != null) {
			cache.remove(asset.path);
		}
		return null;
	}

	private static ImageCache readImage(final String stringPath) {
		final ImageCache result = new ImageCache();
		try {
			result.path = stringPath;
			// Collects garbage first when 50000 bytes or fewer are free, before decoding.
			if (Runtime.getRuntime().freeMemory() <= 50000L) {
				System.gc();
			}
			result.image = Image.createImage(stringPath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	static {
		ImageCache.cache = new Hashtable();
	}
}
