/*
 * Profile page for name, height and country: onViewCreated fills the inputs from the
 * FitLineProfile given by setEntity, and save() copies them back. The height inputs are shown only
 * when the product's ProductSpec has measurements. The country picker lists the display names of
 * all available locales, sorted and without duplicates, and preselects the stored country,
 * otherwise the device's country, otherwise the first entry.
 */
package com.selvitia.fitline.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;

import de.vmapit.gba.utils.StringUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class GeneralDataFragment extends Fragment {
	EditText nameView;
	EditText heightView;
	Spinner countrySpinner;
	TextView productName;
	ImageView brandLogo;

	FitLineProfile entity;

	public void setEntity(FitLineProfile entity) {
		this.entity = entity;
	}

	/**
	 * Must run after onViewCreated. The country is stored as the display name in the current
	 * locale, exactly as the spinner shows it.
	 */
	public void save() {
		entity.name = nameView.getText().toString();
		entity.height = heightView.getText().toString();
		entity.county = countrySpinner.getSelectedItem().toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profle_general, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		nameView = (EditText) view.findViewById(R.id.name);
		// A blank stored value leaves the field as the layout defines it.
		if ( StringUtils.isNotBlank(entity.name) )
			nameView.setText(entity.name);

		heightView = (EditText) view.findViewById(R.id.height);
		if ( StringUtils.isNotBlank(entity.height) )
			heightView.setText(entity.height);
		heightView.setVisibility(View.INVISIBLE);
		view.findViewById(R.id.labelHeight).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.heightInput).setVisibility(View.INVISIBLE);
		ProductSpec pSpec = ProductSpec.getProductSpecById(entity.product);
		if ( pSpec != null && pSpec.measurements) {
			heightView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.labelHeight).setVisibility(View.VISIBLE);
			view.findViewById(R.id.heightInput).setVisibility(View.VISIBLE);
		}

		countrySpinner = (Spinner) view.findViewById(R.id.countryPicker);
		// The TreeSet sorts the names and collapses duplicates, because many locales share one
		// country.
		Set<String> countries = new TreeSet<>();
		for (Locale loc : Locale.getAvailableLocales()) {
			countries.add(loc.getDisplayCountry());
		}
		// The array comes from the same set, so its positions match the iteration order used for
		// the preselection below.
		String countryArray[] = countries.toArray(new String[0]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.profile_country_spinner, countryArray);
		countrySpinner.setAdapter(adapter);
		productName = (TextView) view.findViewById(R.id.productName);
		productName.setText(entity.product);
		brandLogo = (ImageView) view.findViewById(R.id.brandLogo);
		// Without a known spec, the logo keeps whatever the layout sets.
		if ( pSpec != null )
			brandLogo.setImageResource(pSpec.brandLogo);

		// preselect the stored country, else the default locale's country, or the first entry if
		// it is not listed
		String preselected = StringUtils.isNotBlank(entity.county) ? entity.county : Locale.getDefault()
				.getDisplayCountry();
		// The index is found by walking the sorted set. For example, with the set {Austria,
		// Germany, Spain} and "Germany" preselected, the loop breaks at i = 1 and entry 1 is
		// selected.
		Iterator<String> iter = countries.iterator();
		int i = 0;
		boolean found = false;
		for (; iter.hasNext(); i++) {
			String value = iter.next();
			if (value.equals(preselected)) {
				found = true;
				break;
			}
		}
		// If the country is not in the list, the loop leaves i equal to the list size, so
		// it is reset to the first entry.
		if (!found)
			i = 0;
		countrySpinner.setSelection(i);
	}

}
