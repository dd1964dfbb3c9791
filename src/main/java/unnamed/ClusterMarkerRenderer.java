/*
 * Draws the map's clustered markers for MapTabletFragment: a lone position becomes a default pin
 * tinted from its color, and a group of two or more becomes one icon showing the count. The
 * constructor builds two icon generators. The cluster generator renders an inflated multi_profile
 * layout whose image is tinted with the configured main color. The marker generator is given a
 * padded square ImageView. The renderer attaches to the fragment's map and marker manager, so the
 * fragment must already be attached to an activity when it is built.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import net.bridario.core.v2.tablet.fragments.MapTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class ClusterMarkerRenderer extends DefaultClusterRenderer {
	
	final MapTabletFragment fragment;
	
	// Generadores de iconos para las imágenes de cada marcador
    private final IconGenerator markerIcons;
    private final IconGenerator clusterIcons;
    
    // Imágenes de perfil
    private ImageView markerImage;
    
    // Tamaño de las imágenes a partir de DIP
    private final int imageSize;
    
    // Imagen (multi_profile)
    private final ImageView profileImage;
	
	public ClusterMarkerRenderer(MapTabletFragment fragment) {
		
        super(fragment.getActivity().getApplicationContext(), fragment.map, 
        		MapTabletFragment.getMarkerManager(fragment));
        
        this.fragment = fragment;
        
        // Instanciamos los generadores para los iconos del clusterizador
        markerIcons = new IconGenerator(fragment.getActivity().getApplicationContext());
        clusterIcons = new IconGenerator(fragment.getActivity().getApplicationContext());
        
        View multiProfileView = fragment.getActivity().getLayoutInflater().inflate(R.layout.multi_profile, null);
        
        clusterIcons.setContentView(multiProfileView);
        profileImage = (ImageView) multiProfileView.findViewById(R.id.image);
        // Color.parseColor throws IllegalArgumentException if mainColor is not a valid color
        // string such as "#RRGGBB", so a bad configuration value makes the constructor fail.
        profileImage.setColorFilter(Color.parseColor(
        		AppConfig.getInstance(MapTabletFragment.getContextOf(fragment)).mainColor));
        
        markerImage = new ImageView(fragment.getActivity());
        // getDimension returns pixels for the current screen density, and the int cast truncates,
        // e.g. 40.5 px becomes 40; the padding below is truncated the same way.
        imageSize = (int) fragment.getResources().getDimension(R.dimen.custom_profile_image);
        markerImage.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
        int padding = (int) fragment.getResources().getDimension(R.dimen.custom_profile_padding);
        markerImage.setPadding(padding, padding, padding, padding);
        markerIcons.setContentView(markerImage);
    }

    /**
     * Actualizar marcador individual
     */
    @Override
    protected final void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
    	
    	// The cast assumes every item added to the marker manager is a MapMarker; any other
    	// ClusterItem throws ClassCastException.
    	MapMarker marker = (MapMarker) item;
    	
    	// MapTabletFragment.colorToHue turns the marker's color into the hue value that
    	// defaultMarker takes for a tinted pin.
    	markerOptions.icon(BitmapDescriptorFactory.defaultMarker(MapTabletFragment.colorToHue(marker.color)));
        markerOptions.title(marker.title);
    }

    /**
     * Actualizar clúster
     */
    @Override
    protected final void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
        
    	// The icon is generated from the decimal string of cluster.getSize().
    	markerOptions.icon(BitmapDescriptorFactory
        		.fromBitmap(clusterIcons.makeIcon(String.valueOf(cluster.getSize()))));
        
        // Resources are read only while the fragment is attached; a detached fragment still gets
        // the count icon, but with no title.
        if(fragment.isAdded()) {
        	
        	// The count and the resource text are joined with no separator between them, e.g. a
        	// size of 12 gives "12" followed directly by the string.
        	markerOptions.title(cluster.getSize() + fragment.getResources().getString(R.string._lugares_encontrados));
        }
    }
    
    @Override
    protected final boolean shouldRenderAsCluster(Cluster cluster) {
    	
        // Returns true only when cluster.getSize() is greater than 1.
        return cluster.getSize() > 1;
    }
    
    /**
     * onAdd and onRemove override the superclass with empty bodies and do not call super, so the
     * base renderer's add and remove work does not run.
     */
    @Override
    public final void onAdd() {

    }
    
    @Override
    public final void onRemove() {
    	
    }
}
