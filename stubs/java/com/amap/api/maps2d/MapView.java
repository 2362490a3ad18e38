/*
 * Stand-in for the AMap 2D map SDK, written for this project: its renderer is not available here.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A plain map view: a pale ground with a grid, the markers' icons at their places, the location
 * icon at the last fix and the open info window above its marker. A tap on a marker clicks it.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoMarker;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.init(context);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEAF0E4);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's map view needs onCreate and
     * onResume before it shows and updates a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }

    void invalidateMap() {
        if (infoWindow != null) {
            requestLayout();
        }
        invalidate();
    }

    boolean isShowingInfoWindowOf(Marker marker) {
        return infoMarker == marker;
    }

    void showInfoWindow(Marker marker, View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoMarker = marker;
        infoWindow = window;
        if (marker != null && window == null && marker.getSnippet() != null) {
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet());
            text.setBackgroundColor(0xFFFFFFFF);
            infoWindow = text;
        }
        if (infoWindow != null) {
            if (infoWindow.getParent() instanceof ViewGroup) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.width = w;
        map.height = h;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoMarker != null) {
            Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
            int iconHeight = infoMarker.getIcon() != null && infoMarker.getIcon().getBitmap() != null
                    ? infoMarker.getIcon().getBitmap().getHeight() : 0;
            int x = p.x - infoWindow.getMeasuredWidth() / 2;
            int y = p.y - (int) (iconHeight * infoMarker.getAnchorV()) - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFD5DDCB);
        for (int x = 0; x < getWidth(); x += 64) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = 0; y < getHeight(); y += 64) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        Projection projection = map.getProjection();
        for (Marker marker : sortedMarkers()) {
            // A marker whose icon has no bitmap is neither drawn nor tappable in this stub,
            // whereas the SDK draws its default marker icon.
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null && marker.getPosition() != null) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(),
                        p.y - icon.getHeight() * marker.getAnchorV(), paint);
            }
        }
        if (map.getMyLocation() != null) {
            Point p = projection.toScreenLocation(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
            Bitmap icon = map.getMyLocationStyle() == null || map.getMyLocationStyle().getMyLocationIcon() == null
                    ? null : map.getMyLocationStyle().getMyLocationIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
            } else {
                paint.setColor(0xFF1565C0);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    private List<Marker> sortedMarkers() {
        List<Marker> list = new ArrayList<>(map.getMarkers());
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return list;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<Marker> list = sortedMarkers();
            Projection projection = map.getProjection();
            for (int i = list.size() - 1; i >= 0; i--) {
                Marker marker = list.get(i);
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (icon != null && marker.getPosition() != null) {
                    Point p = projection.toScreenLocation(marker.getPosition());
                    float left = p.x - icon.getWidth() * marker.getAnchorU();
                    float top = p.y - icon.getHeight() * marker.getAnchorV();
                    if (event.getX() >= left && event.getX() <= left + icon.getWidth()
                            && event.getY() >= top && event.getY() <= top + icon.getHeight()) {
                        map.clickMarker(marker);
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
