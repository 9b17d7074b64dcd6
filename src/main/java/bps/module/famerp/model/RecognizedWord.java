/*
 * Plain value holder for one OCR hit: the text, the four edges of its box, and the font size and
 * name reported with it. It is not an entity, so instances live only in memory, for example in the
 * transient word list of a scan.
 */
package bps.module.famerp.model;

/**
 * One word found by OCR with its box on the scan, in image pixels.
 */
public class RecognizedWord {

	private String word;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int pointSize;
	private String fontName;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

}
