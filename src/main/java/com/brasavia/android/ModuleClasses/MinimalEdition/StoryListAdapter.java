/*
 * RecyclerView adapter that lists editorials as cards showing title, section and, when one is set,
 * an image loaded through AQuery. Each holder remembers the title's inflated width and weight, so
 * a reused row can switch between a full-width title and a title beside the photo. Tapping a row
 * finds that editorial's index in the shared full editorial list by page and XML ids, then opens
 * the editorial pager at that index.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.EditorialViewHolder> {

	private AQuery aQuery;
	private final Context context;
	private final ArrayList<Editorial> values;

	public StoryListAdapter(Context context, ArrayList<Editorial> values) {
		this.context = context;
		this.values = values;
		aQuery = new AQuery(context);
	}

	public static class EditorialViewHolder extends RecyclerView.ViewHolder {
		CardView cv;
		TextView section;
		TextView title;
		ImageView photo;
		View view;
		/**
		 * These are read from the inflated layout before any bind changes them, so the image
		 * branch can put them back.
		 */
		int titleWidth;
		float titleWeight;

		EditorialViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			cv = (CardView)itemView.findViewById(R.id.cv);
			section = (TextView)itemView.findViewById(R.id.editorialSection);
			title = (TextView)itemView.findViewById(R.id.editorialTitle);
			photo = (ImageView)itemView.findViewById(R.id.editorialPhoto);
			LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)title.getLayoutParams();
			titleWidth = tp.width;
			titleWeight = tp.weight;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public EditorialViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.minimal_list_item, viewGroup, false);
		EditorialViewHolder evh = new EditorialViewHolder(v);
		return evh;
	}

	@Override
	public void onBindViewHolder(EditorialViewHolder personViewHolder, final int position) {
		personViewHolder.title.setText(values.get(position).getTitle());
		personViewHolder.section.setText(values.get(position).getSection());
		// Null and empty image strings both count as no image.
		if (values.get(position).getParsedImage()==null||values.get(position).getParsedImage().equals("")) {
			// No image: let the title take the full row
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)personViewHolder.title.getLayoutParams();
			// Width 0 with weight 10 sizes the title by weight rather than by a fixed width.
			p.width = 0;
			p.weight = 10;
			personViewHolder.title.setLayoutParams(p);
			// Views are recycled, so the image branch restores the photo and the title's
			// original width.
			personViewHolder.photo.setVisibility(View.GONE);

		}
		else {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)personViewHolder.title.getLayoutParams();
			p.width = personViewHolder.titleWidth;
			p.weight = personViewHolder.titleWeight;
			personViewHolder.title.setLayoutParams(p);
			personViewHolder.photo.setVisibility(View.VISIBLE);
			// AQuery loads the image named by the parsed image string into the photo view.
			aQuery.id(personViewHolder.photo).image(values.get(position).getParsedImage());
		}
		personViewHolder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, EditorialViewPagerActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The index sent points into the shared full list, not this adapter's list, which
				// StoryListFragment fills with one section only.
				int psn = getPositionToScrollTo(values.get(position).getPageId(), values.get(position).getXmlId());
				Log.d("D", "editorialViewPagerActivityDebug putting position " + psn + " as extra param");
				i.putExtra("position", psn);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Scans the shared list for the first editorial whose page and XML ids both match. With no
	 * match it returns 0, the same as a match at the first index. For page 3 and xml 7 matching
	 * only at index 5, it returns 5.
	 */
	public int getPositionToScrollTo(int page, int xml){
		int toReturn = 0;
		for (int i = 0; i < SharedVariables.allEditorialsSimpleEEdition.size(); i++){
			Editorial e = SharedVariables.allEditorialsSimpleEEdition.get(i);
			if (e.getPageId()==page){
				if (e.getXmlId()==xml){
					toReturn = i;
					break;
				}
			}
		}
		return toReturn;
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

}
