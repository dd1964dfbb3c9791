package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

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
 * Loads the advertiser's map groups in the background, then fills the fragment's group lists on
 * the UI thread and starts one PositionsLoadTask per group.
 */
public final class GroupsLoadTask extends AsyncTask<Object, Object, String> {
	
	final MapTabletFragment fragment;
	
	public GroupsLoadTask(MapTabletFragment fragment) {
		this.fragment = fragment;
	}
	
	// Flag de cancelación
	private boolean cancelled = false;
	
	/**
	 * Cancela tarea
	 */
	public final void cancel() {
		
		cancelled = true;
	}
	
	// Código de resultado de la petición
	private int resultCode = 0;
	
	@Override
	protected final void onPreExecute() {
		
		super.onPreExecute();
		
		// Cleared before the request so that the indexes added in onPostExecute start again at 0
		// on every load.
		MapTabletFragment.getSelectedPositions(fragment).clear();
		
		((MainActivityTablet) fragment.getActivity()).setRequestedOrientation(fragment.orientation);
	}
	
	@Override
	protected final String doInBackground(Object... args) {
		
		// Runs off the UI thread and returns the response body only on HTTP 200. Otherwise it
		// returns null, and onPostExecute then shows the error message.
		return fetchGroups();
	}
	
	@Override
	protected final void onPostExecute(String result) {
		
		super.onPostExecute(result);
		
		// Hay conexión con el servicio, o la petición falló
		if (result != null || resultCode == 2) {
			
			// resultCode is set in fetchGroups: 1 after a 200 body has been read, 2 for any other
			// status or a failed request.
			switch (resultCode) {
			
				// La petición se ejecutó correctamente
				case 1:
					
					// The fragment may have been detached while the request ran. getActivity()
					// would then be null.
					if (fragment.isAdded()) {
						
						try {
							
							// Obtenemos la respuesta
							JSONObject json = new JSONObject(result);
							
							// Sacamos el nodo "groups"
							JSONArray jGroups = json.getJSONArray("groups");
							
							// Iteramos...
							for (int i = 0; i < jGroups.length(); i++) {

								// ...añadiendo el índice del grupo a una lista
								MapTabletFragment.getSelectedPositions(fragment).add(i);
								
								// A group that lacks any of the five keys is skipped and the loop
								// goes on. Its index was already added above, so with 3 groups
								// where the second has no "color", the id list is [0, 1, 2] and
								// the group list holds 2 entries.
								try {

									// Obtenemos datos del grupo...
									JSONObject jGroup = jGroups.getJSONObject(i);
									
									String groupId = jGroup.getString("id");
									String groupTitle = jGroup.getString("title");
									String groupDesc = jGroup.getString("description");
									String groupColor = jGroup.getString("color");
									String groupIdAdv = jGroup.getString("idAdvertiser");
									
									// ...y los instanciamos en un objeto de tipo MapGroup...
									MapGroup group = new MapGroup();
									
									group.id = groupId;
									group.title = groupTitle;
									group.description = groupDesc;
									group.color = groupColor;
									group.advertiserId = groupIdAdv;
									
									// ...y lo añadimos a un ArrayList<MapGroup> para
									// pasárselo al mapa
									MapTabletFragment.getGroups(fragment).add(group);
									
									// También lo añadimos a un ArrayList<MapGroup> auxiliar
									MapTabletFragment.getSelectedGroups(fragment).add(group);
								}
								catch (JSONException e) { }
							}
						}
						catch (JSONException e) {
							
							e.printStackTrace();
						}
						
						// Inicializamos el array de nombres de grupo y
						// el de booleanos de selección
						fragment.labels = new String[MapTabletFragment.getGroups(fragment).size()];
						fragment.selectedFlags = new boolean[MapTabletFragment.getGroups(fragment).size()];
						
						// Iteramos...
						for (int i = 0; i < MapTabletFragment.getGroups(fragment).size(); i++) {
							
							if (fragment.isAdded()) {
								
								// Indicamos que ningún elemento está seleccionado
								fragment.selectedFlags[i] = false;
								
								// Obtener nombre del grupo
								fragment.labels[i] = MapTabletFragment.getGroups(fragment).get(i).title;
								
								// Obtener información de los marcadores por cada uno de ellos
								PositionsLoadTask getPositionsTask = new PositionsLoadTask(fragment, 
										fragment.markerItems);
								
								// Each task fetches only this group's positions. The tasks run
								// independently, and each one adds to the same marker list.
								getPositionsTask.byGroup = true;
								getPositionsTask.groupId = MapTabletFragment.getGroups(fragment).get(i).id;
								getPositionsTask.execute(new String[0]);
							}
						}

						// The group list is built only while no group adapter exists yet.
						if (MapTabletFragment.getGroupAdapter(fragment) == null)
							fragment.initGroupList();
						
						MapTabletFragment.markMarkersReady(fragment);
					}
					
					break;
					
				// Error
				case 2:
					
					if (fragment.isAdded()) {
						
						// Mensaje de información 
						Toast.makeText(fragment.getActivity(), 
								fragment.getActivity().getResources().getString(R.string.no_info_maps),
								Toast.LENGTH_SHORT).show();
					}
					
					break;
			}
		}
	}
	
	/**
	 * Obtiene los datos correspondientes a los grupos del servicio mediante
	 * llamada GET
	 */
	private String fetchGroups() {
		
		String resultStr = null;
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// The URL carries the advertiser id from the app config. The API key travels in the
		// X-API-KEY header.
		HttpGet httpGet = new HttpGet("https://www.service.example/api/positions/getlistofgroupsbyadv/id/" 
				+ AppConfig.getInstance(fragment.getActivity()).advertiserId
				+ "/format" 
				+ "/json");
		
		// Header con la clave API
		httpGet.setHeader("X-API-KEY", MapTabletFragment.getApiKey(fragment));
		
		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			// Primero comprobamos el código de estado
			StatusLine status = httpResponse.getStatusLine();
			
			// On a non-200 status the body stream is closed before throwing. The catch below
			// swallows the throw, so the method returns null.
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
				// The whole body is buffered in memory. toString() decodes it with the platform
				// default charset.
				httpResponse.getEntity().writeTo(ostream);
				
				ostream.close();
				
				// ... y hago la conversión a String
				resultStr = ostream.toString();
			}
		} 
		catch (ClientProtocolException e) { resultCode = 2; }
	    catch (IOException e) {	resultCode = 2; } 

		httpClient.getConnectionManager().shutdown();

		return resultStr;
	}
}
