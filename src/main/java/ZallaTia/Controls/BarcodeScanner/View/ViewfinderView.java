/*
 * Overlay that draws a horizontal bar across the middle, red or green depending on setOk, and the
 * scaled result points that the scanner reports. Points are added under a lock on the list. Each
 * draw moves the current batch to the "last" slot, so a batch is drawn at full size once and at
 * half size on the next frame. While the view is enabled, each draw schedules another redraw after
 * ANIMATION_DELAY, which keeps the drawing looping. setCameraManager must be called before an
 * enabled view draws.
 */
package ZallaTia.Controls.BarcodeScanner.View;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It draws the laser line
 * and the possible result points.
 *
 */
public final class ViewfinderView extends View {

  /**
   * Inset in pixels of the bar from the left and right edges.
   */
  private static final int Padding = 15;
  private static final int CURRENT_POINT_OPACITY = 0xA0;
  /**
   * Example: with 20 points, adding one makes 21, so the first 11 are cleared and 10 remain.
   */
  private static final int MAX_RESULT_POINTS = 20;
  private static final int POINT_SIZE = 6;
  private CameraManager cameraManager;
  private final Paint paint;
  private final int laserColor = Color.rgb(255,0,0);
  private final int foundedColor = Color.rgb(0,255,0);
  private final int resultPointColor = Color.argb(0xC0,0x00,0xFF,0x00);
  /**
   * Chooses foundedColor over laserColor for the bar, and takes effect on the next draw.
   */
  private boolean _isOk = false;
  /**
   * Filled by addPossibleResultPoint and replaced by a new list in drawPossiblePoints, which moves
   * the old list to lastPossibleResultPoints.
   */
  private List<ResultPoint> possibleResultPoints;
  private List<ResultPoint> lastPossibleResultPoints;
  private final Rect frame;

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize these once for performance rather than calling them every time in onDraw().
    frame = new Rect(0,0,0,0);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    possibleResultPoints = new ArrayList<ResultPoint>(5);
    lastPossibleResultPoints = null;
  }

  public void addPossibleResultPoint(ResultPoint point) {
    List<ResultPoint> points = possibleResultPoints;
    // The lock is the list itself, the same one drawPossiblePoints holds while it iterates over
    // the list it took from the field.
    synchronized (points) {
      points.add(point);
      int size = points.size();
      if (size > MAX_RESULT_POINTS) {
        // trim it
        points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
      }
    }
  }

  public void drawViewfinder() {
      // Asks for a full redraw, for example after setOk.
      invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Bar and points are laid out over the whole view, not a sub-rectangle.
    frame.set(0,0,getWidth(),getHeight());
    drawLine(canvas, frame,_isOk);
    drawPossiblePoints(canvas, frame, this.isEnabled());
  }

  private void drawPossiblePoints(Canvas canvas, Rect frame, boolean isEnabled) {

      if (isEnabled) {
          Rect previewFrame = cameraManager.getFramingRectInPreview();
          if (previewFrame != null) {
              // Maps preview coordinates to view coordinates. Example: a view 600 wide over a
              // framing rect 300 wide gives scaleX 2, so a point at x 50 is drawn at 100.
              float scaleX = frame.width() / (float) previewFrame.width();
              float scaleY = frame.height() / (float) previewFrame.height();


              List<ResultPoint> currentPossible = possibleResultPoints;
              List<ResultPoint> currentLast = lastPossibleResultPoints;

              int frameLeft = frame.left;
              int frameTop = frame.top;
              // With no new points, the last batch is dropped, so its half-size dots vanish on the
              // next frame.
              if (currentPossible.isEmpty()) {
                  lastPossibleResultPoints = null;
              } else {
                  possibleResultPoints = new ArrayList<ResultPoint>(5);
                  lastPossibleResultPoints = currentPossible;
                  paint.setAlpha(CURRENT_POINT_OPACITY);
                  paint.setColor(resultPointColor);
                  synchronized (currentPossible) {
                      for (ResultPoint point : currentPossible) {
                          canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                                  frameTop + (int) (point.getY() * scaleY),
                                  POINT_SIZE, paint);
                      }
                  }
              }
              if (currentLast != null) {
                  paint.setAlpha(CURRENT_POINT_OPACITY / 2);
                  paint.setColor(resultPointColor);
                  synchronized (currentLast) {
                      // Older points are drawn with half the radius of current ones.
                      float radius = POINT_SIZE / 2.0f;
                      for (ResultPoint point : currentLast) {
                          canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                                  frameTop + (int) (point.getY() * scaleY),
                                  radius, paint);
                      }
                  }
              }
          }
          // The area to redraw is the frame grown by POINT_SIZE on every side,
          // so circles at the edges are also refreshed.
          Rect halfBig = new Rect();
          halfBig.left = frame.left - POINT_SIZE;
          halfBig.top = frame.top - POINT_SIZE;
          halfBig.right = frame.right + POINT_SIZE;
          halfBig.bottom = frame.bottom + POINT_SIZE;
          // Schedules the next frame after 80 ms on every enabled draw; disabling the view stops
          // the loop.
          postInvalidateDelayed(ANIMATION_DELAY, halfBig.left, halfBig.top, halfBig.right, halfBig.bottom);
      }


  }

    private void drawLine(Canvas canvas, Rect frame, boolean state) {

        final int colorKey = state ? foundedColor : laserColor;
        paint.setColor(colorKey);
        // Example: height 400 and top 0 give middle 200, so the bar spans y 199 to 202.
        int middle = frame.height()/2 + frame.top;
        canvas.drawRect(frame.left + Padding, middle - 1, frame.right - Padding, middle + 2, paint);
    }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

    /**
     * Milliseconds, as postInvalidateDelayed expects.
     */
    private static final long ANIMATION_DELAY = 80;

    public void setOk(boolean ok) {
        this._isOk = ok;
    }
}
