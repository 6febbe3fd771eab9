/*
 * Shows a Google map inside a MOML layout by adding a SupportMapFragment to the host activity, and
 * exposes center, zoom, map type, data-source markers and script-added markers through the object
 * API built in getObjectApiInfo. Map work starts in onActive, which ActiveMapFragment calls back
 * once the map exists. Markers are built in two stages. MarkerOptions wait in pendingMarkerOptions
 * under a string id while the image cache loads their icon, then updateImage turns them into
 * Marker objects kept in markers under the same id. Center and zoom are also cached in fields, so
 * setters can run before the map is ready and getters fall back to the cache when getMap returns
 * null.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.ActiveMapFragment;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MapCameraListener;
import org.fenmevex.moml.core.framework.MapInfoWindowClickListener;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.OnActiveListener;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIMapView2 extends MOMLUIElement implements OnActiveListener {

	/**
	 * Built lazily by getObjectApiInfo and shared by every instance of this class.
	 */
	public static ObjectApiInfo objApiInfo = null;
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("MAPVIEW2", "1.1.6", "1.1.1", "", MOMLUIMapView2.class.getSuperclass());
			objApiInfo.registerProperty("center", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("centerLatitude", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("centerLongitude", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("mapType", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("zoomLevel", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("myLocation", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("moveIndex", "setMoveIndex", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("MyLocationMove", "getMyLocationMove", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("addMarker", "addMarker", 5, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("removeMarker", "removeMarker", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setCenter", "setCenter", 2, "1.0.0", "1.0.0", "");

			// These four entries map alias property names onto centerLongitude and centerLatitude,
			// each with a further version value that the entries above do not set.
			objApiInfo.registerProperty("Longitude", "centerLongitude", "1.0.0", "1.0.0", "1.1.6");
			objApiInfo.registerProperty("Latitude", "centerLatitude", "1.0.0", "1.0.0", "1.1.6");
			objApiInfo.registerProperty("longitude", "centerLongitude", "1.1.6", "1.1.6", "1.1.6");
			objApiInfo.registerProperty("latitude", "centerLatitude", "1.1.6", "1.1.6", "1.1.6");
		}	
		return objApiInfo;
	}
	
	
	
	/**
	 * Advances on every addMarker call, including calls rejected for empty coordinates, so user
	 * ids run "mapview_user0", "mapview_user1" and so on, and are never reused.
	 */
	private int markerCounter = 0;
	
	/**
	 * Cached camera center: written by setCenter and the store accessors, used by resetMap to
	 * position the camera and by the getters when the map is null.
	 */
	private double centerLatitude = 0;
	private double centerLongitude = 0;
	
	/**
	 * Reference point and radius in metres for the distance filter; they are set only through
	 * setMarkVisibleDistance.
	 */
	private double markVisibleLatitude = 0;
	private double markVisibleLongitude = 0;
	private double markVisibleDistance = 0;
	private int zoomLevel = 0;
	/**
	 * Set by loadDataMarkers. While it is true, updateMarkerVisibility adds and removes data
	 * markers by viewport and skips the distance filter.
	 */
	private boolean boundsMode = false;
	
	/**
	 * markers holds Marker objects already on the map; pendingMarkerOptions holds options still
	 * waiting for an icon or for the viewport. Both are keyed by the same string ids.
	 */
	private HashMap markers = new HashMap();
	private HashMap pendingMarkerOptions = new HashMap();
	
	
	/**
	 * Stays null when the activity is not a FragmentActivity or Play services are unavailable.
	 * Most methods below dereference it without a check.
	 */
	private SupportMapFragment mapFragment = null;

	public MOMLUIMapView2(MOMLContext momlContext, MOMLUIFrameLayout parent,
			ElementBuilder uiElement) {
		super(momlContext, parent, uiElement);


		Activity activity;
		if((activity = MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView())) instanceof FragmentActivity) {
			FragmentActivity fragmentActivity = (FragmentActivity)activity;
			
			// The fragment is created only when Play services report SUCCESS; otherwise the error
			// is recorded and mapFragment stays null.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity); 
			if(result != ConnectionResult.SUCCESS){
				getMomlContext().setError("mapview.create", "map view create error", "Google Play service is not ready.");
				return;
			}
			
			if(activity != null) {
				FragmentManager fm = fragmentActivity.getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				mapFragment = new ActiveMapFragment(this);
				
				// The fragment is placed in the container whose id is this view's id: a numeric
				// containerId attribute, or 999999 without one. A non-numeric containerId throws
				// NumberFormatException.
				String containerId = uiElement.getAttrValue("containerId");
				if(MOMLMisc.isNotEmpty(containerId)) {
					int cid = Integer.parseInt(containerId);
					setId(cid);
				} else {
					setId(999999);
				}
				
				transaction.add(getId(), mapFragment);
				transaction.commit();	
				try {
					Class clazz;
					
					// MapsInitializer.initialize is looked up and invoked reflectively with a null
					// target because it is static; any failure is only printed and construction
					// continues.
					clazz = Class.forName("com.google.android.gms.maps.MapsInitializer");
					Method initialize = clazz.getDeclaredMethod("initialize", Context.class);
					initialize.invoke(null, getContext());
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		} else {
			getMomlContext().setError("mapview.create", "map view create error", "activity is not a kind of FragmentActivity class");
		}
	}
	
	
	
	// set attribute after update layout
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// The latitude/longitude pair is applied first and "center" second, so when both are given
		// the "center" value ends up as the cached center.
		String latitude  = parseLayoutAttrScript("latitude");
		String longitude = parseLayoutAttrScript("longitude");
		if(MOMLMisc.isNotEmpty(latitude) && MOMLMisc.isNotEmpty(longitude)) {
			setCenter(latitude, longitude);
		}
		String centerPos = parseLayoutAttrScript("center");
		if(MOMLMisc.isNotEmpty(centerPos)) {
			setCenter(centerPos);
		}
		
		String dataSource = getAttrValue("dataSource");
		
		// Uses the inherited two-argument overload, which binds the source without the pause and
		// map reset done by setDataSource(String).
		setDataSource(new CallContext(this), dataSource);
		
		// Defaults to 8; a zoomLevel attribute of "12" yields 12, and a non-numeric one throws.
		zoomLevel = 8;
		if(getAttrValue("zoomLevel") != null && !getAttrValue("zoomLevel").equals(""))
			zoomLevel = Integer.parseInt(getAttrValue("zoomLevel"));
		
		addEventListener(new CallContext(this), "onAnnTouched", getAttrValue("onAnnTouched"));
	}
	
	
	/**
	 * Returns a new listener bound to this view on each call; onActive installs it on the map.
	 */
	public OnCameraChangeListener getCameraChangeListener() {
		return new MapCameraListener(this);
	}
	
	/**
	 * In bounds mode, a pending option inside the visible region whose flag is false gets added to
	 * the map and flagged visible. An option outside the region gets its flag cleared. Markers added this
	 * way are stored in markers and taken off the map when they leave the region.
	 */
	private void updateMarkerVisibility() {
		// Nothing is done until the fragment has a map.
		if(mapFragment.getMap() == null)return;
		if(this.boundsMode) {
			LatLngBounds bounds = mapFragment.getMap().getProjection().getVisibleRegion().latLngBounds;
			for(Object key : pendingMarkerOptions.keySet()) {
				MarkerOptions item = (MarkerOptions)pendingMarkerOptions.get(key);
				// The options' visible flag records "already added", so a camera move that keeps
				// an item in view does not add a second Marker for it.
				if(bounds.contains(item.getPosition()) && !item.isVisible()) {
					item.visible(true);
					markers.put(key, mapFragment.getMap().addMarker(item));
				} else if(!bounds.contains(item.getPosition())) {
					item.visible(false);
					Marker old = (Marker)markers.remove(key);
					if(old != null) old.remove();
				}
			}
			return;
		}
		
		// Outside bounds mode, ids starting "mapview_user" are always shown. Other markers are
		// filtered only when the radius is positive: with a radius of 1000, a marker measured 1500
		// m from the reference point is hidden.
		Iterator keys = markers.keySet().iterator();
		while(keys.hasNext()) {
			String id = (String)keys.next();
			Marker item = (Marker)markers.get(id);
			if(item == null)continue;
			if(id.startsWith("mapview_user")) {
				item.setVisible(true);
			} else {
	            if(markVisibleDistance > 0) {
		            LatLng pos = item.getPosition();
		            float[] dis = new float[3];
		            // distanceBetween writes the distance in metres into dis[0].
		            Location.distanceBetween(markVisibleLatitude, markVisibleLongitude, pos.latitude, pos.longitude, dis);
		            if(dis[0] <= markVisibleDistance) {
		            	item.setVisible(true);
		            } else {
		            	item.setVisible(false);
		            }
	            }
			}
		}
	}
	
	/**
	 * Order: map type, then resetMap (clear, reload markers, move camera), then listeners, then
	 * zoom. setZoomLevel ignores an empty attribute, so only an explicit zoomLevel animates the
	 * camera.
	 */
	@Override
	public void onActive() {
		setMapType(getAttrValue("mapType"));
		resetMap();
		mapFragment.getMap().setOnInfoWindowClickListener(new MapInfoWindowClickListener(this));
		mapFragment.getMap().setOnCameraChangeListener(getCameraChangeListener());
		setZoomLevel(getAttrValue("zoomLevel"));
	}
	
	/**
	 * Both id maps are emptied together with the map, so ids from an earlier load cannot point at
	 * removed markers.
	 */
	private void resetMap() {
		mapFragment.getMap().clear();
		markers.clear();
		pendingMarkerOptions.clear();
		
		if(getAttrValue("imagePath") != null && !getAttrValue("imagePath").equals("")) {
			loadDataMarkersWithImages();
		} else {
			// Without imagePath, one shared icon is loaded under the id "mapview_marker"; its
			// updateImage callback builds every data marker through loadDataMarkers.
			imgCache.loadImage(getMomlContext(), "embed:/org_fenmevex_moml_framework/mapview/img/marker.png", "mapview_marker", getWidth(), getHeight(), "SHOW");
		}
		
		try{
	        // Blocks the calling thread for 300 ms before the camera is moved.
	        Thread.sleep(300);
		} catch(InterruptedException e){
			e.printStackTrace();
		}
		
		mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centerLatitude, centerLongitude)));
		
	}
	
	@Override
	public void updateImage(String id, Drawable img, String format) {
		// Receives the id that was passed to imgCache.loadImage.
		if(pendingMarkerOptions == null)return;
		MarkerOptions markerOptions = (MarkerOptions)pendingMarkerOptions.get(id);
		// The cache may first call back with no image (it reloads a path another marker uses): the
		// options wait for the image.
		if(img != null && img instanceof BitmapDrawable) {
			// The pending entry is removed only once a BitmapDrawable arrives, so a callback with
			// no image leaves the options waiting.
			pendingMarkerOptions.remove(id);
			Bitmap bitmap = ((BitmapDrawable)img).getBitmap();			
			if(bitmap != null && markerOptions != null)
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			// "mapview_marker" has no options of its own; its bitmap becomes the shared icon for
			// all data rows.
			if(id.equals("mapview_marker")) {
				loadDataMarkers(bitmap);
				return;
			}
			if(mapFragment.getMap() != null && markerOptions != null) {
				Marker marker = mapFragment.getMap().addMarker(markerOptions);
				// Stored under the same id it was loaded with, which is the id addMarker returns
				// and removeMarker looks up.
				markers.put(id, marker);
			}
		}
	}
	
	
	/**
	 * Turns each data-source row into hidden pending options keyed "mapview_" plus the row index;
	 * the visibility pass at the end adds the ones in view.
	 */
	private void loadDataMarkers(Bitmap mainImg) {
		boundsMode = true;
		int dataSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		LatLng latLng = null;
		XpathManager xpManager = new XpathManager();
		for(int ii=0;ii<dataSize;ii++) {
			// Called with row index ii before the path attributes are evaluated for that row.
			xpManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, ii);
			String latitude = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("latitudePath"));
			String longitude = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("longitudePath"));
			String title    = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("titlePath"));
			String snippet  = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("snippetPath"));
			// Rows with an empty coordinate are skipped, but the index still advances, so ids can
			// have gaps such as "mapview_0" and "mapview_2". A non-numeric coordinate throws
			// NumberFormatException.
			if(latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase("")) continue;
			latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			if(!title.equals(""))markerOptions.title(title);
			if(!snippet.equals(""))markerOptions.snippet(snippet);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mainImg));
			// not on the map yet: updateMarkerVisibility adds it once it is in view
			markerOptions.visible(false);
			pendingMarkerOptions.put("mapview_" + String.valueOf(ii), markerOptions);
		}
		updateMarkerVisibility();
	}
	
	/**
	 * Like loadDataMarkers, but each row loads its own icon from imagePath, resolved against the
	 * element's relative path. boundsMode is not set here, so each marker is added in updateImage
	 * whatever the viewport.
	 */
	private void loadDataMarkersWithImages() {
		int dataSize = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		LatLng latLng = null;
		XpathManager xpManager = new XpathManager();
		for(int ii=0;ii<dataSize;ii++) {
			xpManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, ii);
			String latitude = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("latitudePath"));
			String longitude = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("longitudePath"));
			String title    = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("titlePath"));
			String snippet  = xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("snippetPath"));
			if(latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase("")) continue;
			latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			if(!title.equals(""))markerOptions.title(title);
			if(!snippet.equals(""))markerOptions.snippet(snippet);
			pendingMarkerOptions.put("mapview_" + String.valueOf(ii), markerOptions);
			String picUrl = MOMLMisc.resolveUrl(uiElement.getRelativePath(), xpManager.xpathEvaluate(getMomlContext().getId(), getAttrValue("imagePath")));
			imgCache.loadImage(getMomlContext(), picUrl, "mapview_" + String.valueOf(ii), getWidth(), getHeight(), "SHOW");
		}
	}
	
	public String addMarker(String latitude, String longitude, String title, String snippet, String imagePath) {
		// The id is taken before the coordinate check, so a rejected call still uses up a counter
		// value.
		String id = "mapview_user" + String.valueOf(markerCounter++);
		if(latitude.equals("")   || longitude.equals("")) {
			return "";
		}
		LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		if(!title.equals(""))markerOptions.title(title);
		if(!snippet.equals(""))markerOptions.snippet(snippet);
		// The marker appears only later, when updateImage receives its icon. The default
		// usermarker.png is used when imagePath is null or empty.
		pendingMarkerOptions.put(id, markerOptions);
		if(imagePath == null || imagePath.equals("")) {
			imgCache.loadImage(getMomlContext(), "embed:/org_fenmevex_moml_framework/mapview/img/usermarker.png", id, getWidth(), getHeight(), "SHOW");
		} else {
			String picUrl = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imagePath);
			imgCache.loadImage(getMomlContext(), picUrl, id, getWidth(), getHeight(), "SHOW");
		}
		return id;
	}
	
	public void removeMarker(String id) {
		if(id == null || id.equals(""))return;
		// Only looks in markers: an id whose icon has not arrived yet is not there, so the call
		// does nothing and the marker still appears later.
		Marker marker = (Marker)markers.get(id);
		if(marker == null)return;
		marker.remove();
		markers.remove(id);
	}
	
	
	/**
	 * An empty id is ignored. Otherwise the source is bound, the thread pauses 300 ms, and
	 * resetMap rebuilds every marker from the new source.
	 */
	public void setDataSource(String dataSourceId) {
		if(dataSourceId == null || dataSourceId.equals(""))return;
		setDataSource(new CallContext(this), dataSourceId);
		try{
		    Thread.sleep(300);
		} catch(InterruptedException e){
			e.printStackTrace();
		}
		resetMap();
	}
	
	
	
	public void setZoomLevel(String zl) {
		if(zl == null || zl.equals(""))return;
		zoomLevel = Integer.parseInt(zl);
		// Animates over 300 ms with no callback. A non-numeric value throws before the field
		// changes.
		mapFragment.getMap().animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 300, null);
	}
	
	/**
	 * Reports the cached level, which storeZoomLevel can also update.
	 */
	public String getZoomLevel() {
		return String.valueOf(zoomLevel);
		
	}
	
	public void setMoveIndex(int index) {
		
		
	}

	/**
	 * Centres the map on the device's last known GPS fix; does nothing before a first fix.
	 */
	public void getMyLocationMove() {
		// Reads only the GPS provider's last fix and goes through setCenter, so the cached center
		// is updated too.
		LocationManager locationManager = (LocationManager) getWindowContext().getSystemService(Context.LOCATION_SERVICE);
		Location here = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (here != null)
			setCenter(String.valueOf(here.getLatitude()), String.valueOf(here.getLongitude()));
	}
	public void setCenter(String latitude, String longitude) {
		if(latitude == null || longitude == null)return;
		if(latitude.equals("") || longitude.equals(""))return;
		// The values are cached before the map is touched, so a center set before the map exists
		// is applied later by resetMap.
		centerLongitude = Double.parseDouble(longitude);
		centerLatitude  = Double.parseDouble(latitude);
		
		GoogleMap googleMap = mapFragment == null ? null : mapFragment.getMap();
		if(googleMap != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centerLatitude, centerLongitude)));
		}
	}
	public void setCenter(String centerPos) {
		if(!MOMLMisc.isNotEmpty(centerPos))return;
		// Expects "lat,lng": "37.5, 127.0" gives setCenter("37.5", " 127.0"), and
		// Double.parseDouble accepts the leading space. Any other part count is ignored.
		String[] cpos = centerPos.split(",");
		if(cpos.length != 2)return;
		setCenter(cpos[0], cpos[1]);
	}
	
	
	/**
	 * Prefers the live camera target over the cache and returns the same "lat,lng" form that
	 * setCenter(String) accepts.
	 */
	public String getCenter() {
		GoogleMap googleMap = mapFragment.getMap();
		if(googleMap != null) {
			LatLng latLng = googleMap.getCameraPosition().target;
			return String.valueOf(latLng.latitude) + ","  + String.valueOf(latLng.longitude);
		}
		return String.valueOf(centerLatitude) + "," + String.valueOf(centerLongitude);
	}
	
	public void setCenterLongitude(double longitude) {
		// Keeps the cached latitude rather than the live camera target.
		setCenter(String.valueOf(centerLatitude), String.valueOf(longitude));
	}
	
	public double getCenterLongitude() {
		GoogleMap googleMap = mapFragment.getMap();
		if(googleMap != null) {
			LatLng latLng = googleMap.getCameraPosition().target;
			return latLng.longitude;
		}
		return centerLongitude;
	}
	
	public void setCenterLatitude(double latitude) {
		setCenter(String.valueOf(latitude), String.valueOf(centerLongitude));
	}
	
	public double getCenterLatitude() {
		GoogleMap googleMap = mapFragment.getMap();
		if(googleMap != null) {
			LatLng latLng = googleMap.getCameraPosition().target;
			return latLng.latitude;
		}
		return centerLatitude;
	}
	
	public void setMapType(String mt) {
		// "default|satellite" and "satellite|default" both give hybrid; any other value, null
		// included, gives normal.
		if(MOMLMisc.isSameString(mt, "default"))mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		else if(MOMLMisc.isSameString(mt, "satellite"))mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		else if(MOMLMisc.isSameString(mt, "default|satellite"))mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
		else if(MOMLMisc.isSameString(mt, "satellite|default"))mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
		else mapFragment.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}
	
	public String getMapType() {
		// Hybrid is reported as "default|satellite"; types other than normal, satellite and hybrid
		// give "".
		int mt = mapFragment.getMap().getMapType();
		if(mt == GoogleMap.MAP_TYPE_NORMAL) return "default";
		if(mt == GoogleMap.MAP_TYPE_SATELLITE) return "satellite";
		if(mt == GoogleMap.MAP_TYPE_HYBRID) return "default|satellite";
		return "";
	}
	
	
	/**
	 * The radius is in metres. A zero or negative distance is stored but turns the filter off in
	 * updateMarkerVisibility.
	 */
	public void setMarkVisibleDistance(String latitude, String longitude, String distance) {
		if(latitude == null || longitude == null || distance == null)return;
		if(latitude.equals("") || longitude.equals("") || distance.equals(""))return;
		// Non-numeric input throws NumberFormatException before any field is changed.
		double mL1 = Double.parseDouble(latitude);
		double mL2 = Double.parseDouble(longitude);
		double mL3 = Double.parseDouble(distance);
		
		if(latitude.equals("") || longitude.equals("") || distance.equals("")) {
			return;
		}
		markVisibleLatitude = mL1;
		markVisibleLongitude = mL2;
		markVisibleDistance = mL3;
		
		// Re-applies visibility at once; in bounds mode the new radius has no effect.
		updateMarkerVisibility();
	}
	
	
	@Override
	public void destroyView() {
		// Each step checks for null, since construction may have stopped before the fragment
		// existed.
		if(mapFragment != null && mapFragment.getMap() != null) mapFragment.getMap().clear();
		if(markers != null)markers.clear();
		if(pendingMarkerOptions != null)pendingMarkerOptions.clear();
		super.destroyView();
	}
	
	// accessors used by the map fragment and listeners to update this view's state
	public static void storeCenterLatitude(MOMLUIMapView2 view, double latitude) {
		// Writes the cache only; the camera is not moved.
		view.centerLatitude = latitude;
	}
	
	public static void storeCenterLongitude(MOMLUIMapView2 view, double longitude) {
		view.centerLongitude = longitude;
	}
	
	public static void storeZoomLevel(MOMLUIMapView2 view, int level) {
		view.zoomLevel = level;
	}
	
	/**
	 * Exposes the private visibility pass to code outside this class.
	 */
	public static void refreshMarkerVisibility(MOMLUIMapView2 view) {
		view.updateMarkerVisibility();
	}
}
