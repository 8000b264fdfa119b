// Stand-in for Play services maps' MapView (Play services and Google's map renderer are not here): a Web Mercator view without tiles that draws the GoogleMap's markers and polylines, pans on drag and reports marker taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * These do nothing here, while the SDK's MapView needs each lifecycle call forwarded to run
     * its map.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private double scale() {
        return 256 * Math.pow(2, map.camera.zoom) * density;
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng p) {
        return (float) ((worldX(p) - worldX(map.camera.target)) * scale() + getWidth() / 2f);
    }

    private float screenY(LatLng p) {
        return (float) ((worldY(p) - worldY(map.camera.target)) * scale() + getHeight() / 2f);
    }

    private RectF bounds(Marker marker) {
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().bitmap;
        float w = icon == null ? 24 * density : icon.getWidth(), h = icon == null ? 24 * density : icon.getHeight();
        float x = screenX(marker.getPosition()), y = screenY(marker.getPosition());
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer drag panning is handled; pinch zoom, rotation and tilt, which the
        // SDK supports, are ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (event.getX() != lastX || event.getY() != lastY)) {
            double x = worldX(map.camera.target) - (event.getX() - lastX) / scale();
            double y = worldY(map.camera.target) - (event.getY() - lastY) / scale();
            map.camera = new CameraPosition(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180), map.camera.zoom);
            dragged = true;
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (dragged) map.idle();
            else for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                if (bounds(marker).contains(event.getX(), event.getY())) {
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                        // With no consuming listener the camera just centres on the marker; the
                        // SDK also opens its info window.
                        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    break;
                }
            }
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4DC);
        for (PolylineOptions line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(screenX(points.get(i - 1)), screenY(points.get(i - 1)), screenX(points.get(i)), screenY(points.get(i)), paint);
            }
        }
        paint.setTextSize(12 * density);
        for (Marker marker : map.markers) {
            RectF r = bounds(marker);
            paint.setColor(Color.RED);
            if (marker.getIcon() != null) canvas.drawBitmap(marker.getIcon().bitmap, null, r, null);
            else canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 3, paint);
            paint.setColor(Color.BLACK);
            if (marker.getTitle() != null) canvas.drawText(marker.getTitle(), r.left, r.top, paint);
        }
    }
}
