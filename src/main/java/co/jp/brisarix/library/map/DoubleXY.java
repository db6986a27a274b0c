/*
 * Holds a mutable x,y pair of doubles, both zero by default, and is used for marker anchor values.
 */
package co.jp.brisarix.library.map;

/**
 * 座標x,y用の共通クラス
 */
public class DoubleXY {
    public double x;
    public double y;

    public DoubleXY() {
        this.x = 0;
        this.y = 0;
    }
    public DoubleXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

}
