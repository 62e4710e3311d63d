/*
 * Holds private static size values of 720, 640, 480, 320 and 960, several repeated under separate
 * names, along with SizeF.
 */
package unnamed;

public class SizeConstants {


    private static int size720 = 720;
    private static int size640Third = 640;
    private static int size640Second = 640;
    private static int size640First = 640;

    private static int size480Fourth = 480;
    private static int size480Third = 480;
    private static int size480Second = 480;
    private static int size480First = 480;

    private static int size320 = 320;
    private static int size960Third = 960;
    private static int size960Second = 960;
    private static int size960First = 960;

	/**
	 * A plain mutable float width and height pair; both start at 0.
	 */
	public static class SizeF {
		public float width;
		public float height;
	}

}
