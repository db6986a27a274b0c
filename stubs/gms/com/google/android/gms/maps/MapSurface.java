/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** The plain map view: a solid background, lines, marker icons, the my-location dot and one info window. */
class MapSurface extends View {
    private final GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private final GestureDetector gestures;
    private final int touchSlop;
    private Marker dragCandidate;
    private boolean dragging;
    private float downX;
    private float downY;
    /** From the finger to the dragged marker's position, kept while dragging. */
    private PointF dragOffset;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map.invalidator = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
        // This stub handles only taps, long presses and one-finger scrolls. The real map also
        // zooms on pinch and double tap and rotates and tilts with gestures.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(latLngAt(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.scrollBy(dx, dy, getWidth(), getHeight(), density);
                return true;
            }
        });
    }

    private LatLng latLngAt(float x, float y) {
        return map.fromScreen(x, y, getWidth(), getHeight(), density);
    }

    private void onTap(float x, float y) {
        Marker shown = map.infoMarker;
        if (shown != null && shown.isVisible() && infoRect(shown, infoView(shown)).contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(map.infoMarker);
            }
            return;
        }
        Marker hit = markerAt(x, y);
        if (hit == null) {
            if (map.infoMarker != null) {
                map.infoMarker.hideInfoWindow();
            }
            return;
        }
        boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(hit);
        // When no listener consumes the click, this stub only opens the info window, while the
        // real map also moves the camera to centre the marker.
        if (!consumed) {
            hit.showInfoWindow();
        }
    }

    /** The top-most visible marker whose icon covers the point. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = new ArrayList<>(map.markers);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker one = markers.get(i);
            if (one.isVisible() && iconRect(one).contains(x, y)) {
                return one;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                Marker hit = markerAt(downX, downY);
                dragCandidate = (hit != null && hit.isDraggable()) ? hit : null;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Here a drag starts as soon as a press on a draggable marker moves past the touch
                // slop, whereas the real map needs a long press on the marker first.
                if (dragCandidate != null && !dragging
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    PointF at = map.toScreen(dragCandidate.getPosition(), getWidth(), getHeight(), density);
                    dragOffset = new PointF(at.x - downX, at.y - downY);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestures.onTouchEvent(cancel);
                    cancel.recycle();
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragStart(dragCandidate);
                    }
                }
                if (dragging) {
                    dragCandidate.setPosition(latLngAt(event.getX() + dragOffset.x, event.getY() + dragOffset.y));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(dragCandidate);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(dragCandidate);
                    }
                    dragCandidate = null;
                    return true;
                }
                break;
            default:
                break;
        }
        gestures.onTouchEvent(event);
        return true;
    }

    private Bitmap icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        int id = marker.getIcon().resourceId;
        Bitmap bmp = icons.get(id);
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), id);
            icons.put(id, bmp);
        }
        return bmp;
    }

    private RectF iconRect(Marker marker) {
        PointF p = map.toScreen(marker.getPosition(), getWidth(), getHeight(), density);
        Bitmap bmp = icon(marker);
        float w = (bmp != null) ? bmp.getWidth() : 24 * density;
        float h = (bmp != null) ? bmp.getHeight() : 24 * density;
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No tiles are drawn: the background is one plain colour whatever map type is set.
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : new ArrayList<>(map.polylines)) {
            if (!line.isVisible() || line.isRemoved()) {
                continue;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            PointF prev = null;
            for (LatLng pos : line.getPoints()) {
                PointF p = map.toScreen(pos, getWidth(), getHeight(), density);
                if (prev != null) {
                    canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
                }
                prev = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : new ArrayList<>(map.markers)) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF r = iconRect(marker);
            Bitmap bmp = icon(marker);
            if (bmp != null) {
                canvas.drawBitmap(bmp, null, r, paint);
            } else {
                // A marker without an icon is drawn here as a 24 dp red oval, not the real map's
                // default pin.
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawOval(r, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocation != null) {
            PointF p = map.toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()),
                    getWidth(), getHeight(), density);
            paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
        }
        drawInfoWindow(canvas);
    }

    private void drawInfoWindow(Canvas canvas) {
        Marker marker = map.infoMarker;
        if (marker == null || !marker.isVisible()) {
            return;
        }
        View view = infoView(marker);
        RectF rect = infoRect(marker, view);
        canvas.save();
        canvas.translate(rect.left, rect.top);
        view.draw(canvas);
        canvas.restore();
    }

    /** The info window's view, from the adapter or a plain title and snippet, measured and laid out. */
    private View infoView(Marker marker) {
        View view = null;
        if (map.infoWindowAdapter != null) {
            view = map.infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                // This stub shows views from getInfoContents bare, without the default window
                // frame the real map draws around them.
                view = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** Where the info window stands: centred above the marker's icon. */
    private RectF infoRect(Marker marker, View view) {
        RectF icon = iconRect(marker);
        float left = icon.centerX() - view.getMeasuredWidth() / 2.0f;
        float top = icon.top - view.getMeasuredHeight();
        return new RectF(left, top, left + view.getMeasuredWidth(), icon.top);
    }
}
