/*
 * Fills a LinearLayout with one inflated brand card per Brand, in list order and without a
 * RecyclerView, and keeps one card highlighted. Clicking a card stores its index, posts the Brand
 * on the default EventBus, paints it in the accent colour and paints every other child light.
 * setSelected does the same highlighting from code without posting an event. Child index and brand
 * index line up because populate clears the container and then adds one row per brand.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.Brand;

public class BrandRowPopulator {
	Context context;
	ArrayList<Brand> brands;
	LinearLayout container;
	int selectedPosition=-1;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	public BrandRowPopulator(Context context, ArrayList<Brand> brands, LinearLayout container) {
		this.context = context;
		this.brands = brands;
		this.container=container;
		imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
	}

	public void populate(){
		// A null container or a null or empty list leaves whatever rows the container already
		// holds.
		if(container!=null && brands!=null && brands.size()>0){
			container.removeAllViews();
			for(int i=0;i<brands.size();i++){
				final Brand item=brands.get(i);
				View rowView= LayoutInflater.from(context).inflate(R.layout.brand_row,container,false);
				TextView name=(TextView)rowView.findViewById(R.id.tv);
				ImageView img=(ImageView) rowView.findViewById(R.id.iv);
				final CardView cv=(CardView) rowView.findViewById(R.id.root_layer);

				name.setText(item.name);
				String imagePath=item.imageName;
				if(imagePath!=null && !imagePath.equals("") && !item.imageName.equalsIgnoreCase("null")){
					imageLoader.displayImage("file:///" + AppConfig.getImagesPath() + item.imageName,img);
				}
				// Only non-selected rows are painted here; the selected row keeps the card's
				// layout colour until a click or setSelected paints it.
				if(selectedPosition!=i){
					cv.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.background_light));
				}

				final int position=i;
				cv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedPosition=position;
						EventBus.getDefault().post(item);
						cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
						clearOtherHighlights(position);
					}
				});
				container.addView(rowView);
			}
		}
	}

	/**
	 * Highlights the brand at pos alone (-1 highlights none).
	 */
	public void setSelected(int pos) {
		selectedPosition = pos;
		clearOtherHighlights(pos);
		// Checked against the child count, so before populate runs nothing is highlighted.
		if (pos >= 0 && pos < container.getChildCount()) {
			((CardView) container.getChildAt(pos)).setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
		}
	}

	public void clearOtherHighlights(int pos) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (i != pos) {
				CardView card = (CardView) container.getChildAt(i);
				if (card != null) {
					card.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.background_light));
				}
			}
		}
	}
}
