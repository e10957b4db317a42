/*
 * Edits the team-partner name, team-partner email and free comment of a profile. setEntity must be
 * called before the view is created, because onViewCreated reads those fields from the entity.
 * onViewCreated fills a field only when its stored value is non-blank. save() writes back every
 * field whose view exists, even when the text is blank, so clearing a field stores an empty
 * string. The upload action in BeforeAfterActivity rejects blank name or email.
 */
package com.selvitia.fitline.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.R;

import de.vmapit.gba.utils.StringUtils;

public class CommentFragment extends Fragment {
	EditText teamPartnerName;
	EditText teamPartnerEMail;
	EditText comment;
	FitLineProfile entity;

	public void setEntity(FitLineProfile entity) {
		this.entity = entity;
	}

	public void save() {
		// A view that is still null means onViewCreated has not run, so that field keeps its
		// stored value.
		if (teamPartnerName != null) {
			entity.tpName = teamPartnerName.getText().toString();
		}
		if (teamPartnerEMail != null) {
			entity.tpEMail = teamPartnerEMail.getText().toString();
		}
		if (comment != null) {
			entity.comment = comment.getText().toString();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates R.layout.profle_comment, which holds the tp_name, tp_email and comment inputs.
		return inflater.inflate(R.layout.profle_comment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		teamPartnerName = view.findViewById(R.id.tp_name);
		// Blank stored values leave the input at its layout default instead of setting empty text.
		if (StringUtils.isNotBlank(entity.tpName))
			teamPartnerName.setText(entity.tpName);
		teamPartnerEMail = view.findViewById(R.id.tp_email);
		if (StringUtils.isNotBlank(entity.tpEMail))
			teamPartnerEMail.setText(entity.tpEMail);
		comment = view.findViewById(R.id.comment);
		if (StringUtils.isNotBlank(entity.comment))
			comment.setText(entity.comment);
	}
}
