/*
 * Holds per-locale paths: getPath checks simplified Chinese first and returns primaryPath, then
 * secondaryPath for traditional Chinese, otherwise defaultPath.
 */
package unnamed;

public class LocalizedPaths {
	public int index;
	public String primaryPath;
	public String secondaryPath;
	public String defaultPath;
	public String fallbackPath;

	public String getPath(){
		return DensityUtil.isSimplifiedChinese() ? primaryPath : DensityUtil.isTraditionalChinese() ? secondaryPath : defaultPath;
	}
}
