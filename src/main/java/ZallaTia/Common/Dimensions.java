/*
 * Immutable width and height pair, fixed at construction and only read afterwards.
 */
package ZallaTia.Common;

public class Dimensions {
	private final int _width;
	private final int _height;

	public Dimensions(int width, int height) {
		_width = width;
		_height = height;
	}

	public int getHeight() {
		return _height;
	}

	public int getWidth() {
		return _width;
	}
}
