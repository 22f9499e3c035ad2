package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.velvolio.location.LiveLocationMapBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Google Maps map view, a renderer: it keeps the camera (target and zoom), the
 * padding (the view's own) and the markers (one bitmap each, centred on its position), draws the
 * markers on a plain ground and projects between LatLng and screen points in the Mercator
 * projection of LiveLocationMapBase.mercatorY, 256 px of world at zoom 0. It tells its listener
 * when it first has a size, reports a tap as the LatLng under it, pans the camera on a drag and
 * keeps the camera in its saved state.
 */
public class MapView extends View {

	public interface Listener {
		void onMapClick(LatLng point);

		void onCameraMove();

		/** The map has its size: from now on it projects. */
		void onMapReady();
	}

	private LatLng target = new LatLng(0, 0);
	private float zoom = 2f;
	private final List<LatLng> positions = new ArrayList<>();
	private final List<Bitmap> bitmaps = new ArrayList<>();
	private Listener listener;
	private float downX;
	private float downY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void moveCamera(LatLng target, float zoom) {
		this.target = target;
		this.zoom = Math.max(0f, Math.min(21f, zoom));
		invalidate();
	}

	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}

	public void setMarkers(List<LatLng> positions, List<Bitmap> bitmaps) {
		this.positions.clear();
		this.positions.addAll(positions);
		this.bitmaps.clear();
		this.bitmaps.addAll(bitmaps);
		invalidate();
	}

	public List<LatLng> getMarkers() {
		return positions;
	}

	private double world() {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(double lng, double world) {
		return (lng + 180.0) / 360.0 * world;
	}

	private static double worldY(double lat, double world) {
		return (0.5 - LiveLocationMapBase.mercatorY(lat) / Math.PI) * world;
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	public Point toScreenLocation(LatLng point) {
		double world = world();
		double dx = worldX(point.longitude, world) - worldX(target.longitude, world);
		// The shorter way round the world.
		dx = dx > world / 2 ? dx - world : dx < -world / 2 ? dx + world : dx;
		double dy = worldY(point.latitude, world) - worldY(target.latitude, world);
		return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		double world = world();
		double x = point.x - centerX() + worldX(target.longitude, world);
		double y = point.y - centerY() + worldY(target.latitude, world);
		double mercatorY = (0.5 - y / world) * Math.PI;
		return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(2 * mercatorY)) - Math.PI / 2), x / world * 360.0 - 180.0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldw == 0 && w > 0 && listener != null) {
			post(listener::onMapReady);
		}
	}

	/** The camera is kept in the view's saved state. */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("view", super.onSaveInstanceState());
		state.putDoubleArray("camera", new double[] {target.latitude, target.longitude, zoom});
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle saved = (Bundle) state;
		super.onRestoreInstanceState(saved.getParcelable("view"));
		double[] camera = saved.getDoubleArray("camera");
		moveCamera(new LatLng(camera[0], camera[1]), (float) camera[2]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEA, 0xE0));
		for (int i = 0; i < positions.size(); i++) {
			Point point = toScreenLocation(positions.get(i));
			Bitmap bitmap = bitmaps.get(i);
			canvas.drawBitmap(bitmap, point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight() / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (dragging || Math.hypot(dx, dy) > 16) {
					dragging = true;
					moveCamera(fromScreenLocation(new Point((int) (centerX() - dx), (int) (centerY() - dy))), zoom);
					downX = event.getX();
					downY = event.getY();
					if (listener != null) {
						listener.onCameraMove();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging && listener != null) {
					listener.onMapClick(fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
				}
				return true;
			default:
				return true;
		}
	}
}
