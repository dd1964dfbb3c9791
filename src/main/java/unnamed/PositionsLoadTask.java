package unnamed;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the positions for one group and adds each one as a marker item. It then rebuilds the
 * group labels, adds the user's marker and centers the camera on all markers loaded so far.
 */
public final class PositionsLoadTask extends AsyncTask<Object, Object, String> {
	
	final MapTabletFragment fragment;
	
	// Marcadores
	private Map<Marker, MapMarker> markerItems;
	
	/**
	 * Obtiene todas las posibles posiciones de un mapa
	 */
	public PositionsLoadTask(MapTabletFragment fragment, Map<Marker, MapMarker> markerItems) {
		
		this.fragment = fragment;
		this.markerItems = markerItems;
	}
	
	/**
	 * Indica que la petición se hace por grupo
	 */
	public boolean byGroup = false;
	
	/**
	 * Id del grupo con que se filtrarán los resultados
	 */
	public String groupId = "";
	
	// Código de resultado de la petición
	private int resultCode = 0;
	
	@Override
	protected final void onPreExecute() {
		
		super.onPreExecute();
	}
	
	@Override
	protected final String doInBackground(Object... args) {
		
		// Returns the body only on HTTP 200, otherwise null.
		return fetchPositions();
	}
	
	@Override
	protected final void onPostExecute(String result) {
		
		super.onPostExecute(result);
		
		// Hay conexión con el servicio
		if (result != null) {
			
			switch (resultCode) {
			
				// La petición se ejecutó correctamente
				case 1:
					
					try {
						
						// Obtenemos la respuesta
						JSONObject json = new JSONObject(result);
						
						// Sacamos el nodo "positions"
						JSONArray jMarkers = json.getJSONArray("positions");
						
						// Iteramos...
						for (int i = 0; i < jMarkers.length(); i++) {
							
							// A position that lacks any required key, whose lat or lon is not a
							// number, or whose "group" is not an array, is skipped without affecting
							// the others.
							try {

								JSONObject jMkr = jMarkers.getJSONObject(i);
								
								String id = jMkr.getString("id");
								String title = jMkr.getString("title");
								String lat = jMkr.getString("lat");
								String lon = jMkr.getString("lon");
								// getDouble throws JSONException for an empty or non-numeric value
								jMkr.getDouble("lat");
								jMkr.getDouble("lon");
								String email = jMkr.getString("email");
								String phone = jMkr.getString("phone");
								String web = jMkr.getString("web");
								String desc = jMkr.getString("description");
								// Stays empty when the "group" array is empty. In that case the
								// marker also keeps its default groupId.
								String color = "";
								
								JSONArray aGroups = jMkr.getJSONArray("group");
								
								MapMarker mkr = new MapMarker();
								
								// Obtenemos el color del grupo al cual está asociada la posición actual
								for (int j = 0; j < aGroups.length(); j++) {
									
									JSONObject jGroup = aGroups.getJSONObject(j);
									
									color = jGroup.getString("color");
									
									mkr.groupId = jGroup.getString("id");	
								}
								
								jMkr.getString("group");

								String idimage = jMkr.getString("image");
								
								mkr.id = id;
								mkr.lat = lat;
								mkr.lon = lon;
								mkr.title = title;
								mkr.description = desc;
								mkr.color = color;
								// The image URL is the service host followed by the raw "image"
								// value.
								mkr.imageUrl = "https://www.service.example/" + idimage;
								mkr.email = email;
								mkr.phone = phone;
								mkr.web = web;
								
								// Lo añadimos al array de marcadores proporcionado
								MapTabletFragment.getMarkers(fragment).add(mkr);

								// Cluster en el mapa
								MapTabletFragment.getMarkerManager(fragment).addItem(mkr);
							}
							catch (JSONException e) { }
						}
						
						// Actualiza el clustering en el mapa
						MapTabletFragment.getMarkerManager(fragment).cluster();
						
						// Inicializamos el array de nombres de grupo y
						// el de booleanos de selección
						fragment.labels = new String[MapTabletFragment.getGroups(fragment).size()];
						// Every per-group task rebuilds these arrays. Each arriving response
						// therefore resets all selection flags to false.
						fragment.selectedFlags = new boolean[MapTabletFragment.getGroups(fragment).size()];
						
						// Iteramos...
						for (int i = 0; i < MapTabletFragment.getGroups(fragment).size(); i++) {
							
							if (fragment.isAdded()) {
								
								// Indicamos que ningún elemento está seleccionado
								fragment.selectedFlags[i] = false;
								
								// Obtener nombre del grupo
								fragment.labels[i] = MapTabletFragment.getGroups(fragment).get(i).title;
							}
						}

						// Same rule as in GroupsLoadTask: the list is set up only if no group
						// adapter exists.
						if (MapTabletFragment.getGroupAdapter(fragment) == null)
							fragment.initGroupList();
						
						MapTabletFragment.markMarkersReady(fragment);
					}
					catch (JSONException e) {
						
						e.printStackTrace();
					}
				
					// Posicionamos la cámara del mapa según el rango de marcadores
					if (fragment.isAdded()) {
						
						// Posición del usuario
						LatLng userPosition = MapTabletFragment.getLastKnownLatLng(fragment);
						
						// Icono para el marcador de la posición actual del usuario
						Bitmap orig = BitmapFactory.decodeResource(fragment.getResources(),
								R.drawable.map_you);
						
						Bitmap scaled = fragment.scaleBitmap(orig);
						
						BitmapDescriptor bitmapDescriptor = null;
						
						// The user marker is added only when a user position is known.
						if (userPosition != null) {
							
							bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
							
							fragment.map.addMarker(new MarkerOptions().position(userPosition)
									.title(fragment.getActivity().getResources()
											.getString(R.string.mi_ubicacion))
									.icon(bitmapDescriptor));
						}
						
						LatLngBounds.Builder builder = null;
						
						// The bounds cover every marker item accumulated so far, not just this
						// response. Only positions with numeric lat and lon were added.
						for (int i = 0; i < MapTabletFragment.getMarkers(fragment).size(); i++) {
							
					    	// The builder is created lazily because LatLngBounds.Builder.build()
					    	// throws IllegalStateException when no point was included. With no
					    	// markers, the camera is left alone.
					    	if (builder == null)
					    		builder = LatLngBounds.builder();
					        
					    	builder.include(new LatLng(
					    			Double.parseDouble(MapTabletFragment.getMarkers(fragment).get(i).lat), 
					    			Double.parseDouble(MapTabletFragment.getMarkers(fragment).get(i).lon)));
					    }
						
						if (builder != null) {
							
							LatLngBounds bounds = builder.build();
						    
						    if (bounds != null) {
						    	
						    	// The camera jumps to the center of the bounds and then animates
						    	// to a fixed zoom of 5. It does not fit the bounds.
						    	final CameraUpdate zoomPosUpdate = CameraUpdateFactory
										.newLatLng(bounds.getCenter());

							    final CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(5.0F);

							    fragment.map.moveCamera(zoomPosUpdate);
							    fragment.map.animateCamera(zoomUpdate);
						    }
						}
						
						// El teléfono se ajustará al modo (orientación) especificado por el sistema
						((MainActivityTablet) fragment.getActivity())
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					
					break;
					
				// Error
				case 2:
					
					break;
			}
		}
	}
	
	/**
	 * Obtiene los datos sobre los puntos del mapa (posiciones)
	 */
	private String fetchPositions() {
		
		String resultStr = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// groupId is appended as is. When it is empty, the path becomes
		// ".../idgroup//walerts/false/format/json".
		HttpGet httpGet = new HttpGet("https://www.service.example/api/positions/getpositiondatabyadv/id/" 
				+ AppConfig.getInstance(fragment.getActivity()).advertiserId
				+ "/idgroup/" + groupId 
				+ "/walerts/false"
				+ "/format" 
				+ "/json");
		
		// Header con la clave API
		httpGet.setHeader("X-API-KEY", MapTabletFragment.getApiKey(fragment));
		
		try {
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			// Primero comprobamos el código de estado
			StatusLine status = httpResponse.getStatusLine();
			
			// As in GroupsLoadTask, a non-200 response closes the stream and ends with resultStr
			// still null.
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				
				resultCode = 2;
				
				// Cerrar conexión
				httpResponse.getEntity().getContent().close();
				
				// Lanzar excepción
				throw new IOException(status.getReasonPhrase());
			}
			else {
				
				resultCode = 1;
				
				// Obtengo la entidad usando ByteArrayOutputStream...
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(ostream);
				
				ostream.close();
				
				// ... y hago la conversión a String
				resultStr = ostream.toString();
			}
		} 
		catch (ClientProtocolException e) { }
	    catch (IOException e) {	} 

		httpClient.getConnectionManager().shutdown();

		return resultStr;
	}
}
