/*
 * Covers making a design template and granting a user permission to one, each starting from the
 * templates list that setMyHawesTemplates(null) opens. The first test checks both the list's
 * fourth ModuleType and the server's fourth template row. The second checks the session's
 * mayUseTemplate for the guest before and after the guest's switch is turned on.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The design templates, and who may use one.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void aNewTemplateWithANameAndADefaultPictureAppears() throws Exception {
		final MainActivity main = StandIn.main();
		main.setMyHawesTemplates(null);
		final ListView list = (ListView) main.findViewById(R.id.templateslistView);
		// Three templates exist at the start, so the new one is expected at index 3.
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtTemplateName)).setText("Garden");
		// Choosing default3 is expected to save "3" as the template's image path.
		main.findViewById(R.id.default3).performClick();
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof TemplatesFragment);
		final ListView again = (ListView) main.findViewById(R.id.templateslistView);
		StandIn.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
		assertEquals("Garden", ((ModuleType) again.getAdapter().getItem(3)).typeName);
		Row saved = StandIn.server.design.templates.get(3);
		assertEquals("Garden", saved.get("mhdt_name"));
		assertEquals("3", saved.get("mhdt_image_path"));
	}

	@Test
	public void aUsersTemplatePermissionIsSaved() throws Exception {
		final MainActivity main = StandIn.main();
		final Row guest = StandIn.server.session.users.get(2);
		// The guest starts without permission for template 7, so the later check shows a real
		// change.
		assertFalse(StandIn.server.session.mayUseTemplate(guest, 7));
		main.setMyHawesTemplates(null);
		final ListView templates = (ListView) main.findViewById(R.id.templateslistView);
		StandIn.await(() -> templates.getChildCount() > 1);
		// The second child of the list is tapped, and its permission must then cover template 7.
		templates.getChildAt(1).findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_template_permission).performClick();
		StandIn.idle();
		final ListView users = (ListView) main.findViewById(R.id.tpuserslistView);
		StandIn.await(() -> users.getChildCount() == 3);
		((Switch) users.getChildAt(2).findViewById(R.id.switchPermission)).setChecked(true);
		StandIn.await(() -> StandIn.server.session.mayUseTemplate(guest, 7));
		// The list is waited on again, shown with all three rows, before the switch is read.
		StandIn.await(() -> users.isShown() && users.getChildCount() == 3);
		assertTrue(((Switch) users.getChildAt(2).findViewById(R.id.switchPermission)).isChecked());
	}
}
