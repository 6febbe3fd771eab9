package org.fenmevex.moml;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SanityTest {
  @Test public void assets() throws Exception {
    android.content.Context c = RuntimeEnvironment.getApplication();
    java.io.InputStream in = c.getAssets().open("example/appinfo.xml");
    assertEquals('<', in.read());
    int id = c.getResources().getIdentifier("org_fenmevex_moml_framework_quit_msg", "string", c.getPackageName());
    assertEquals("Do you want to quit?", c.getString(id));
    System.out.println("PKG " + c.getPackageName());
  }
}
