package ptc.sfa.new1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import androidx.core.util.Pair;

import ptc.sfa.new1.Classes.GeoPoint;

/**
 * Given a list of geopoints (types that extend GeoPoint) this finder returns those nearest to a specific location (points that are at most maxDistance away from it), closest first.
 * Number of items returned are restricted by the limit parameter.
 */
public class NearestFinder<T extends GeoPoint> {

	/**
	 * Items exactly maxDistance away are kept. An empty list, no item in range, or a limit of 0 or
	 * less gives an empty result.
	 */
	public ArrayList<T> findNearest(ArrayList<T> items, GeoPoint location, double maxDistance, int limit) {
		ArrayList<T> nearestItems = new ArrayList<>();
		ArrayList<Pair<T, Double>> nearbyItems = new ArrayList<>();
		// filter those out of range and add the distance for those that are in the proximity
		for (int i = 0; i < items.size(); i++) {
			double currentDistance = items.get(i).distanceTo(location);
			if (currentDistance <= maxDistance) {
				nearbyItems.add(Pair.create(items.get(i), currentDistance));
			}
		}

		// Ascending distance; Collections.sort is stable, so equal distances keep their input
		// order.
		Collections.sort(nearbyItems, new Comparator<Pair<T, Double>>() {
			@Override
			public int compare(Pair<T, Double> first, Pair<T, Double> second) {
				if (first.second > second.second) return 1;
				if (first.second < second.second) return -1;
				return 0;
			}
		});

		// Caps the limit at the number found, e.g. 3 in range with limit 10 returns 3.
		limit = nearbyItems.size() < limit ? nearbyItems.size() : limit;
		for (int i = 0; i < limit; i++) {
			try {
				nearestItems.add(nearbyItems.get(i).first);
			} catch (Exception e) {
			}
		}
		return nearestItems;
	}
}
