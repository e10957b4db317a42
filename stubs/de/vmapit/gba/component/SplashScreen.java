/*
 * Stand-in for the maker's app framework (de.vmapit.gba): the launcher activity's base. It stores
 * the project specification (from the app's assets) and shows the component to start with.
 */
package de.vmapit.gba.component;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import de.vmapit.gba.GbaFragment;
import de.vmapit.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class SplashScreen extends AppCompatActivity {

	public abstract void customInit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customInit();
		ProjectSpecification specification;
		try (Reader reader = new InputStreamReader(getAssets().open("ProjectSpecification.json"), "UTF-8")) {
			specification = new Gson().fromJson(reader, ProjectSpecification.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Paper.book("global").write(ProjectSpecification.class.getSimpleName(), specification);
		if (savedInstanceState != null)
			return;
		// the component named by the caller, else the specification's first one
		String componentId = getIntent().getStringExtra("componentId");
		if (componentId == null)
			componentId = specification.getComponents().get(0).getRef();
		GbaFragment component = (GbaFragment) getSupportFragmentManager().getFragmentFactory()
				.instantiate(getClassLoader(), getPackageName() + "." + componentId);
		component.componentRef = componentId;
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, component).commit();
	}

	@Override
	public void onBackPressed() {
		GbaFragment component = (GbaFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (component == null || !component.handleBackPressed())
			super.onBackPressed();
	}
}
