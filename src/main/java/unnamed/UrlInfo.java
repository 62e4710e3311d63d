/*
 * Carries one url, which MagImageWorker loads by when it is non-empty and uses as a cache key when
 * it is non-null.
 */
package unnamed;

public class UrlInfo {
	public String url;
}
