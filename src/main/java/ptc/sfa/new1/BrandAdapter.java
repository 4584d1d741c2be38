/*
 * Shows brands as cards in a RecyclerView, each with the brand name and a logo loaded from the
 * app's image folder, and keeps one card selected. Binding paints the card at selectedPosition in
 * the accent colour and all others light. A click records the new position, publishes the Brand on
 * the default EventBus, highlights the clicked card and then repaints every other bound card
 * light. The adapter needs the RecyclerView it serves, because highlight clearing looks up holders
 * through it.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.Brand;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context;
	ArrayList<Brand> brands;
	/**
	 * -1 means no card is selected; it is set on click and read on every bind.
	 */
	int selectedPosition=-1;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	RecyclerView recyclerView;


	class BrandViewHolder extends RecyclerView.ViewHolder {
		ImageView logoView;
		TextView nameView;
		CardView cardView;

		public BrandViewHolder(View itemView) {
			super(itemView);
			logoView = (ImageView) itemView.findViewById(R.id.iv);
			nameView = (TextView) itemView.findViewById(R.id.tv);
			cardView = (CardView) itemView.findViewById(R.id.root_layer);
		}
	}

	public BrandAdapter(Context context, ArrayList<Brand> brands, RecyclerView recyclerView) {
		this.context = context;
		this.brands = brands;
		this.recyclerView=recyclerView;
		// Gets the shared loader and initialises it with the default configuration for this
		// context before any bind can call displayImage.
		imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getItemCount() {
		return brands.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		return new BrandViewHolder(layoutInflater.inflate(R.layout.brand_row, parent, false));
	}

	/**
	 * Only holders currently bound on screen are found; rows scrolled away return null and take
	 * their colour from selectedPosition when they are next bound.
	 */
	public void clearOtherHighlights(int pos) {
		for (int i = 0; i < brands.size(); i++) {
			if (i != pos) {
				BrandViewHolder holder = (BrandViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
				if (holder != null) {
					holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.background_light));
				}
			}
		}
	}


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
		final BrandViewHolder holder = (BrandViewHolder) viewHolder;
		final Brand brand = brands.get(i);
		if (brand != null) {
			holder.nameView.setText(brand.name);
			String imagePath = brand.imageName;
			// A null, empty or literal "null" name means no logo; the else branch cancels any
			// pending load and clears the drawable, so a recycled holder neither keeps nor later
			// receives another brand's logo.
			if (imagePath != null && !imagePath.equals("") && !brand.imageName.equalsIgnoreCase("null")) {
				imageLoader.displayImage("file:///" + AppConfig.getImagesPath() + brand.imageName, holder.logoView);
			} else {
				imageLoader.cancelDisplayTask(holder.logoView);
				holder.logoView.setImageDrawable(null);
			}
			if (selectedPosition != i) {
				holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.background_light));
			} else {
				holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
			}

			holder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the position at click time rather than the bind-time index, which can
					// be stale after items move.
					selectedPosition = viewHolder.getAdapterPosition();
					EventBus.getDefault().post(brand);
					holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
					clearOtherHighlights(viewHolder.getAdapterPosition());
				}
			});
		}

	}

}
