/*
 * Shows a Google Maps view inside a frame-layout element, draws markers read from a data source,
 * and tracks the device position. setMOMLAttribute gets the MapView shared by the activity and
 * attaches it. It then sets up the controller, the location overlay, the zoom listener and a
 * location provider, and hands off to setAttributSetting. That method applies the zoom, map-type
 * and moveIndex attributes and calls setDataSource, which fills parallel coordinate, title and
 * snippet arrays per node and asks the image cache for one icon per node. updateImage receives
 * each icon and builds that marker's overlay, keyed by cache id in overlayCache, while
 * onLocationChanged redraws the position marker.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MapZoomListener;
import org.fenmevex.moml.core.framework.MyPositionClickListener;
import org.fenmevex.moml.core.framework.MapCenterTask;
import org.fenmevex.moml.core.framework.AnnotationOverlay;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLMapActivity;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/** MOMLUIMapView class */
public class MOMLUIMapView extends MOMLUIElement implements LocationListener{
	/**
	 * Index of the marker whose icon updateImage placed last; when it equals moveIndex the map is
	 * centred on that marker.
	 */
	private int currentIndex = 0;
	private MapView mapView;
	private MapController mapController;
	private ZoomButtonsController zoomButtonsController;
	private MyLocationOverlay myLocationOverlay;
	private AnnotationOverlay pointOverlay;
	private AnnotationOverlay markerOverlay;
	/**
	 * Maps an image-cache id ("mapview_" plus a suffix) to the AnnotationOverlay built for it, so
	 * a reloaded icon or a new data source removes exactly the overlays added before.
	 */
	private HashMap overlayCache = new HashMap();

	private LocationManager locationManager;
	private String mapKey=null, mapType=null, myLocation=null;
	private String locationProvider;

	/**
	 * Last position given to onLocationChanged, readable through the getters and the registered
	 * latitude and longitude script properties.
	 */
	private double latitude=0.0, longitude=0.0;
	/**
	 * Index of the marker to centre on once data loads; taken from the moveIndex attribute or set
	 * through setMoveIndex.
	 */
	private int moveIndex = 0;
	/**
	 * Provider's cached fix from setup; updateImage uses it to place the custom location icon
	 * straight away.
	 */
	private Location lastLocation = null;
	
	private double markerLatitude=0.0, markerLongitude=0.0;
	/**
	 * myLocationOnly is set by a custom myLocation image and cleared by a per-node imagePath. When
	 * true, onLocationChanged enables the built-in location overlay instead of drawing
	 * myLocationIcon itself.
	 */
	private boolean satellite=false, myLocationOnly=false;
	/**
	 * Cache id of the custom location icon; updateImage compares incoming ids with it to tell that
	 * icon apart from marker icons.
	 */
	private String myLocationCacheId = null;

	// imgs
	private Drawable myLocationIcon=null;
	/**
	 * Parallel arrays with one slot per data-source node, filled by setDataSource and read by
	 * index in setMoveIndex and updateImage.
	 */
	private String latitudes[] = null, longitudes[]= null, titles[]=null, snippets[]=null, imagePaths[]=null;
	public static final String IMG_CACHE_SHOW="SHOW";
	public static final String IMG_CACHE_HIDE="HIDE";

	/**
	 * Class constructor.
	 */
	public MOMLUIMapView(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder elm) {
		super(context, parent, elm);
	}
	
	// Object API Info
	public static ObjectApiInfo objApiInfo=null;
	/**
	 * Builds the script API description on first call and returns the same static instance
	 * afterwards. Script method "moveIndex" maps to setMoveIndex with one argument, and
	 * "MyLocationMove" maps to getMyLocationMove with none.
	 */
	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo==null) {
			objApiInfo=ObjectApiInfo.createObjectApiInfo("MAPVIEW", "1.0.0", "1.0.0", "", MOMLUIMapView.class.getSuperclass());
			// Lower case: a property read decapitalizes the script name ("Latitude" -> "latitude").
			objApiInfo.registerProperty("longitude", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("latitude", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("moveIndex", "setMoveIndex", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("MyLocationMove", "getMyLocationMove", 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	/**
	 * Returns the default attribute value.
	 * @param attrName attribute name
	 * @return attribute value (null)
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName)
	{
		return null;
	}

	@Override
	public void remove()
	{	
		// After the base removal, location work is stopped and this listener unregistered. The
		// shared MapView is cleared of overlays and detached, because the next map element in the
		// activity reuses that same instance.
		super.remove();
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		if(mapView != null) {
			mapView.getOverlays().clear();
			this.removeView(mapView);
		}
	}

	private static HashMap mapViewCache = new HashMap();
	/**
	 * Returns null when the window context is not a MOMLMapActivity; setMOMLAttribute reports that
	 * as an error and stops.
	 */
	public MapView createMapView() {
		Context context = getWindowContext();		
		if (context instanceof MOMLMapActivity) {
			MOMLMapActivity activity = (MOMLMapActivity) context;
			// One MapView is kept per activity and reused by every map element in that activity.
			// It stays in this static map after the element is removed, until the activity is
			// destroyed.
			MapView ret = (MapView) mapViewCache.get(activity);
			if (ret == null) {
				ret = new MapView(getWindowContext(), mapKey);
				mapViewCache.put(activity, ret);
			}
			return ret;
		}
		return null;
	}

	/**
	 * Lets go of the MapView kept for an activity that is being destroyed.
	 */
	public static void releaseMapView(MOMLMapActivity activity) {
		mapViewCache.remove(activity);
	}
	
	/** 
	 * MOMLUIMapView Size Setting and New GoogleMapView Create
	 * @return void
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// mapKey is read before createMapView because a new MapView is built with it; a MapView
		// already cached keeps the key it was first created with.
		mapKey = getAttrValue("mapkey");
		mapView = createMapView();
		
		if (null == mapView) {
			getMomlContext().setError("mapview.create", "map view create error", "activity is not a kind of MapActivity class");
			return;
		}
		// The shared MapView may still sit in a previous element's layout, and a view can have
		// only one parent, so it is detached before being added here.
		if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		this.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		mapController = mapView.getController();
		mapView.setClickable(true);		
		
		myLocationOverlay = new MyLocationOverlay(getWindowContext(), mapView);

		// !!! Build-in zoom control not set 
		mapView.setBuiltInZoomControls(false);
		
		// The built-in controls are off, but the zoom buttons controller still gets a listener so
		// zoom changes reach MapZoomListener.
		zoomButtonsController = mapView.getZoomButtonsController();
		zoomButtonsController.setOnZoomListener(zoomListener);
		
		// Provider selection asks for coarse accuracy, allows high power and cost, and wants
		// altitude, bearing and speed; getBestProvider with true considers enabled providers only
		// and yields null when none fits.
		Criteria Criteria = new Criteria();
		Criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		Criteria.setPowerRequirement(Criteria.POWER_HIGH);		
		Criteria.setAltitudeRequired(true);		
		Criteria.setBearingRequired(true);		
		Criteria.setSpeedRequired(true);		
		Criteria.setCostAllowed(true);

		locationManager = (LocationManager)getWindowContext().getSystemService(Context.LOCATION_SERVICE);		
		locationProvider = locationManager.getBestProvider(Criteria, true);
		if (locationProvider != null) {
			// Updates are requested only when the provider has no cached fix, at most every 1000
			// ms or 5 m of movement; with a cached fix no listener is registered here.
			lastLocation = locationManager.getLastKnownLocation(locationProvider);
			if(lastLocation == null)
				locationManager.requestLocationUpdates(locationProvider, 1000L, 5.0f, this);
		}
		
		this.addEventListener(new CallContext(this), "onAnnTouched", getAttrValue("onAnnTouched"));
		this.setAttributSetting(new CallContext(this));
	}
	
	public void setAttributSetting(CallContext ctx)
	{
		this.getLayoutParams();
		
		// MAP TYPE
		mapType = getAttrScriptResult("mapType");
		// Each attribute is evaluated as a script result; a non-numeric zoomLevel or moveIndex
		// makes parseInt throw.
		myLocation = getAttrScriptResult("myLocation");
		String strMoveindex = getAttrScriptResult("moveIndex");

		String strZoomLevel = getAttrScriptResult("zoomLevel");
		if ((strZoomLevel != null) && (!strZoomLevel.equals(""))) {
		    mapController.setZoom(Integer.parseInt(strZoomLevel));
		} else {
		    mapController.setZoom(8);
		}

		// Only the exact value "satellite" turns satellite imagery on; other values leave the flag
		// unchanged.
		if (mapType != null && !mapType.equals("")) {
			if (mapType.equals("satellite")) {
				satellite=true;
			}
		}
		
		if (strMoveindex != null && !strMoveindex.equals("")) {
			moveIndex = Integer.parseInt(strMoveindex);
		}
		
		mapView.setSatellite(satellite);
		// Loaded after moveIndex is parsed, because setDataSource centres on moveIndex as soon as
		// the arrays are filled.
		setDataSource(ctx, getAttrValue("dataSource"));

		// "default" shows the built-in location overlay and "none" shows nothing; any other value
		// falls through and is treated as the path of a custom location icon.
		if (myLocation != null && !myLocation.equals("")) {
			if (myLocation.equals("default")) {
				myPositionSerch();
				return;
			} else if (myLocation.equals("none")) {
				return;
			}
		}
		
		//mapView myLocationImage load....
		String resolvedPath = MOMLMisc.resolveUrl(this.uiElement.getRelativePath(), getAttrValue("myLocation"));
		myLocationOnly = true;
		myLocationCacheId = "mapview_"+resolvedPath;
		imgCache.loadImage(this.getMomlContext(), resolvedPath, "mapview_"+resolvedPath, this.getWidth(), this.getHeight(), IMG_CACHE_SHOW);

	}
	
	/**
     * Sets the data source with a new call context.
     * @param xpath
     */
	public void setDataSource(String xpath)
	{
		setDataSource(new CallContext(this), xpath);
	}
	
	@Override
	public void setDataSource(CallContext ctx, String xpath)
	{		
		// Overlays from the previous data are removed first so markers do not pile up across
		// reloads.
		for (Object cached : overlayCache.values()) {
			mapView.getOverlays().remove(cached);
		}
		overlayCache.clear();
		super.setDataSource(ctx, xpath);
		
		// With zero nodes the method returns without touching the arrays, which keep the previous
		// load's values.
		int dataCount = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), dataSourceId);
		String attrImagePath;
		XpathManager xPathM = new XpathManager();
		if(dataCount > 0) {
			latitudes = new String[dataCount];
			longitudes = new String[dataCount];
			titles = new String[dataCount];
			snippets = new String[dataCount];
			imagePaths = new String[dataCount];
			for(int index = 0;index < dataCount; index++ ) {
				// Makes node index the context for the xpath evaluations that follow.
				xPathM.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, index);
				latitudes[index] = xPathM.xpathEvaluate(getMomlContext().getId(), getAttrValue("latitudePath"));
				// An empty coordinate becomes "0.0" so the later Double.parseDouble calls succeed,
				// which puts such a marker at latitude 0, longitude 0.
				if(latitudes[index].equalsIgnoreCase("")) {
					latitudes[index] = "0.0";
				}
				longitudes[index] = xPathM.xpathEvaluate(getMomlContext().getId(), getAttrValue("longitudePath"));
				if(longitudes[index].equalsIgnoreCase("")) {
					longitudes[index] = "0.0";
				}
				titles[index] = xPathM.xpathEvaluate(getMomlContext().getId(), getAttrValue("titlePath"));
				snippets[index] = xPathM.xpathEvaluate(getMomlContext().getId(), getAttrValue("snippetPath"));
				attrImagePath = getAttrValue("imagePath");
				// Without an imagePath attribute every marker loads the embedded pin at 100x100.
				// With one, each node resolves its own path against the element and loads at the
				// element's size. Either way the cache id is "mapview_" plus the index, which
				// updateImage parses back.
				if(attrImagePath == null) {
					// 고정 pin image
					imgCache.loadImage(this.getMomlContext(), 
							"embed:/org_fenmevex_moml_framework/mapview/img/marker.png",
							"mapview_"+index, 100,100, IMG_CACHE_SHOW);
				} else {
					// dynamic imagePath 
					imagePaths[index] = MOMLMisc.resolveUrl(this.uiElement.getRelativePath(), xPathM.xpathEvaluate(getMomlContext().getId(), getAttrValue("imagePath")));
					myLocationOnly = false;
					imgCache.loadImage(this.getMomlContext(), imagePaths[index], "mapview_"+index , this.getWidth(), this.getHeight(), IMG_CACHE_SHOW);
				}
			}

			// Centres on the chosen marker now; marker icons appear later as the image cache calls
			// updateImage.
			setMoveIndex(moveIndex);
			mapView.invalidate();
		} else {
			return;
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try {
			// GeoPoint takes integer microdegrees, so 37.5665 becomes 37566500.
			int nLatitude = (int) (location.getLatitude() * 1e6);
			int nLongtitude = (int) (location.getLongitude() * 1e6);
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
			
			// The position marker's overlay is rebuilt on each fix, with the old one removed first
			// so only one is shown.
			if (!myLocationOnly) {
				mapView.getOverlays().remove(pointOverlay);
				pointOverlay = new AnnotationOverlay(this, myLocationIcon, getWindowContext());
				OverlayItem overlayItem = new OverlayItem(new GeoPoint(nLatitude, nLongtitude), "", "");
				pointOverlay.addItem(overlayItem);
				mapView.getOverlays().add(pointOverlay);
				mapView.invalidate();
			} else {
				myLocationOverlay.enableMyLocation();
			}
			
		} catch (Exception ex) {
			// ignored
		}
		
	}

	public void onProviderDisabled(String arg0) {}

	public void onProviderEnabled(String arg0) {}

	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}

	/**
     * 현재위치 검색
     * @return void
     */
	public void myPositionSerch()
	{
		// 리스너 로케이션 설정
		// 현재 위치 로케이션을 거쳐야 한다.
		mapView.getOverlays().remove(myLocationOverlay);
		myLocationOverlay.enableMyLocation();
		// The overlay is removed before being re-added so repeated calls do not list it twice;
		// MapCenterTask runs once the first fix arrives.
		myLocationOverlay.runOnFirstFix(new MapCenterTask(this));
		mapView.getOverlays().add(myLocationOverlay);
		mapView.invalidate();
	}
	
	/**
     * 지도 줌 설정
     * @return void
     */
	public void setZoom(int level)
	{
		mapController.setZoom(level);
	}
	
	/**
     * 지도 줌 버튼 설정
     * @return void
     */
	public void setBuiltInZoomControls(boolean flag)
	{
		mapView.setBuiltInZoomControls(flag); 
	}
	
	/**
     * 위성지도 설정
     * @return void
     */
	public void setSatellite(boolean flag)
	{
		mapView.setSatellite(flag); 
	}
	
	/**
     * Focus값 세팅
     * @return void
     */
	public void setMoveIndex(int index)
	{
		// Coordinates are stored as strings and converted here to microdegrees; index must lie
		// within the loaded arrays.
		double lat = Double.parseDouble(latitudes[index].toString());
		double lon = Double.parseDouble(longitudes[index].toString());

		mapController.animateTo(new GeoPoint((int)(lat * 1e6), (int)(lon * 1e6)));
	}
	
	/** 
	 * Clamps the zoom level when a touch ends.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On finger lift the zoom is capped at 20 for the normal map and 16 for satellite, e.g.
		// level 18 on satellite becomes 16. The event is then passed on unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (!satellite) {
				if (mapView.getZoomLevel() >= 20) {
					// 일반맵의 경우
					mapController.setZoom(20);
				}
			} else {
				if (mapView.getZoomLevel() >= 16) {
					// satellite map의 경우
					mapController.setZoom(16);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private ZoomButtonsController.OnZoomListener zoomListener = new MapZoomListener(this);
	
	/**
	 * Address Search Latitude and Longitude
	 */		
	public String makeAddress(Context context, double lat, double lon)
	{
		// Asks the Geocoder for up to five results and uses only the first address line of the
		// first, with its first four characters dropped. With no results or an IOException it
		// returns "Can't get address".
		Geocoder gc = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		String strAddr = "Can't get address";
		try {
			addresses = gc.getFromLocation(lat, lon, 5);
			if (addresses.size() > 0) {
				strAddr = addresses.get(0).getAddressLine(0);
				strAddr = strAddr.substring(4, strAddr.length());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return strAddr;
	}

	@Override
	public void updateImage(String cacheId, Drawable image, String visible)
	{		
		// An overlay already built for this id is removed first, so a reloaded image replaces the
		// marker rather than stacking a second one.
		AnnotationOverlay cachedOverlay = (AnnotationOverlay)overlayCache.get(cacheId); 
		if(cachedOverlay != null) {
			mapView.getOverlays().remove(cachedOverlay);
			overlayCache.remove(cacheId);
		}
		
		if (image != null) {
			// The drawable is cast to BitmapDrawable and scaled to 50x50, whatever size it was
			// loaded at.
			Bitmap resizeBitmap = ((BitmapDrawable) image).getBitmap();
			resizeBitmap = Bitmap.createScaledBitmap(resizeBitmap, 50, 50, true);
			BitmapDrawable bm = new BitmapDrawable(getResources(), resizeBitmap);
			if (!cacheId.equals(myLocationCacheId)) {
				// Cache ids have the form "mapview_" plus a suffix; the 8-character prefix is cut
				// off and the rest parsed as the marker index, so "mapview_3" gives index 3. This
				// only runs for ids other than the location icon's, and the suffix must then be a number
				// within the loaded arrays.
				currentIndex = Integer.parseInt(cacheId.substring(8, cacheId.length()));
				markerOverlay = new AnnotationOverlay(MOMLUIMapView.this, bm, getWindowContext());
				markerLatitude = Double.parseDouble(latitudes[currentIndex].toString());
				markerLongitude = Double.parseDouble(longitudes[currentIndex].toString());
				OverlayItem overlayItem = new OverlayItem(new GeoPoint((int) (markerLatitude * 1e6), (int) (markerLongitude * 1e6)), titles[currentIndex], snippets[currentIndex]);
				markerOverlay.addItem(overlayItem);
		
				mapView.getOverlays().add(markerOverlay);
				overlayCache.put(cacheId, markerOverlay);
				// The map centres only when the icon for moveIndex arrives, so an icon loading
				// late can move the view after setMoveIndex.
				if (currentIndex == moveIndex) {
					mapController.animateTo(new GeoPoint((int) (markerLatitude * 1e6), (int) (markerLongitude * 1e6)));
				}
			} else {
				// The custom icon is kept for onLocationChanged; it is drawn here only if a cached
				// fix exists, and this overlay is not recorded in overlayCache.
				myLocationIcon=bm;
				if (lastLocation != null) {
					pointOverlay = new AnnotationOverlay(this, myLocationIcon, getWindowContext());
					OverlayItem overlayItem = new OverlayItem(new GeoPoint((int)(lastLocation.getLatitude() * 1e6), (int)(lastLocation.getLongitude() * 1e6)), "", "");
					pointOverlay.addItem(overlayItem);
					mapView.getOverlays().add(pointOverlay);
					mapController.animateTo(new GeoPoint((int) (lastLocation.getLatitude() * 1e6), (int) (lastLocation.getLongitude() * 1e6)));	
				}
			}
		}
	}

	public OnClickListener mMyPostionListener = new MyPositionClickListener(this);

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLatitude() {
		return latitude;
	}	
	
	public void getMyLocationMove()
	{
		// 리스너 로케이션 설정
		// 현재 위치 로케이션을 거쳐야 한다.
		myLocationOverlay.enableMyLocation();
		// Unlike myPositionSerch, this does not add the overlay to the map. It only centres
		// through MapCenterTask on the first fix.
		myLocationOverlay.runOnFirstFix(new MapCenterTask(this));
	}
	
	/**
	 * Static accessors that hand other classes this element's satellite flag, map view, controller
	 * and location overlay.
	 */
	public static boolean isSatellite(MOMLUIMapView momlUIMapView) {
		return momlUIMapView.satellite;
	}
	
	public static MapView getMapView(MOMLUIMapView momlUIMapView) {
		return momlUIMapView.mapView;
	}
	
	public static MapController getMapController(MOMLUIMapView momlUIMapView) {
		return momlUIMapView.mapController;
	}
	
	public static MyLocationOverlay getMyLocationOverlay(MOMLUIMapView momlUIMapView) {
		return momlUIMapView.myLocationOverlay;
	}
	
}
