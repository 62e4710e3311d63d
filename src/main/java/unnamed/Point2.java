/*
 * A mutable pair of integer x and y coordinates, set in the constructor.
 */
package unnamed;

public class Point2 {
	public int x;
	public int y;
	public Point2(int x, int y){
		this.x = x;
		this.y = y;
	}
}
