/*
 * Registers the FAM ERP module with the host platform: it reports a fixed id and version, declares
 * two rights, and builds a menu filtered by the current user's rights. On start it adds the web
 * application's /WEB-INF/native folder to JNA's search path for three native libraries. It then
 * registers the archive and scan-removal timer listeners with the BPS core, so their timer
 * callbacks begin only after startup.
 */
package bps.module.famerp;

import bps.core.application.ApplicationContextProvider;
import bps.core.component.BPS;
import bps.core.module.Dependency;
import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.famerp.component.PDFGenerator;
import bps.module.famerp.component.ScanRemoveTimer;

import com.sun.jna.NativeLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

public class FAMERPModule implements Module {
    Logger logger= LoggerFactory.getLogger(getClass());
    public static final String MODULE_ID = "famerp";
    private static final String MODULE_VERSION = "001.000";

    /**
     * Right names returned by getRights and checked in getMenu; the controllers reuse them in
     * their PreAuthorize role expressions.
     */
    public static final String FAM_ERP_ADMIN = "FAM_ERP_ADMIN";
    public static final String FAM_ERP_USER = "FAM_ERP_USER";

    @Autowired
    private BPS bps;

    @Autowired
    private PDFGenerator archiver;

    @Autowired
    private ScanRemoveTimer scanRemoveTimer;

    @Override
    public String getId() {
        return MODULE_ID;
    }

    @Override
    public String getVersion() {
        return MODULE_VERSION;
    }

    @Override
    public List<Dependency> getDependencies() {
        return null;
    }

    @Override
    public List<Right> getRights() {
        return Arrays.asList(
                new Right(FAM_ERP_ADMIN),
                new Right(FAM_ERP_USER)
        );
    }

    @Override
    public void onStart() {
        // The cast assumes the platform context is a web annotation context; any other context
        // type makes onStart throw ClassCastException.
        AnnotationConfigWebApplicationContext anctx= (AnnotationConfigWebApplicationContext)ApplicationContextProvider.getApplicationContext();
        String path= anctx.getServletContext().getRealPath("/WEB-INF/native");
        // String.replace is literal, not a regex, so this removes each backslash-dot pair:
        // C:\app\.\WEB-INF\native becomes C:\app\WEB-INF\native.
        path=path.replace("\\.","");
        logger.info(" tesseract path = "+path);
        // JNA consults added search paths when it loads a library, so these calls must come before
        // the first load of any of these three names.
        NativeLibrary.addSearchPath("libtesseract305", path);
        NativeLibrary.addSearchPath("liblept174", path);
        NativeLibrary.addSearchPath("gsdll64", path);

        // Registration comes last, so neither timer listener is called before the native search
        // paths are in place.
        bps.addTimerListener(archiver);
        bps.addTimerListener(scanRemoveTimer);
    }

    @Override
    public void onClose() {

    }

    @Override
    public List<MenuItem> getMenu(User user) {
        List<MenuItem> result= new ArrayList<>();
        // Admin entries are a documents link and a master-data group; the last constructor
        // argument names a parent entry's id, which places categories, customers, document types
        // and settings under famerp.master.
        if(user.hasRight(FAM_ERP_ADMIN)) {
            result.add(new MenuItem("famerp.documents", "famerp.menu.documents", "famerp/document/list", new String[]{"famerp/document"},"famerp"));
            result.add(new MenuItem("famerp.master", "famerp.menu.famerp_master", null, null));
            result.add(new MenuItem("famerp.categories", "famerp.menu.categories", "famerp/category/list", new String[]{"famerp/category"},"famerp.master"));
            result.add(new MenuItem("famerp.customers", "famerp.menu.customers", "famerp/customer/list", new String[]{"famerp/customer"},"famerp.master"));
            result.add(new MenuItem("famerp.document_types", "famerp.menu.document_types", "famerp/document_type/list", new String[]{"famerp/document_type"},"famerp.master"));
            result.add(new MenuItem("famerp.settings", "famerp.menu.settings", "famerp/settings", new String[]{"famerp/settings"},"famerp.master"));
        }
        // Passing hasAtLeastRight with either right adds the root famerp group and the archive
        // list beneath it.
        if(user.hasAtLeastRight(FAM_ERP_ADMIN,FAM_ERP_USER)) {
            result.add(new MenuItem("famerp", "famerp.menu.famerp",null, null));
            result.add(new MenuItem("famerp.archive","famerp.menu.archive","famerp/archive/list", new String[]{"famerp/archive"},"famerp"));
        }
        return result;
    }
}
