/*
 * Holds two resource lists, the one kept on the device and the one from the server, and reconciles
 * them so a URI can be mapped to a file under the resource directory. startVersionTask starts a
 * ResourceCheckTask bound to a version path and one of the lists; saveMobileVersion runs
 * mergeVersions, which folds the server list into the device list, flags new or changed entries
 * and deletes files of entries the server no longer lists. resolveResourcePath calls ResUpdateTask
 * for a flagged entry before returning its local path, while resolveResourceFile, openResource and
 * hasResource only look up the device list. Flag changes are kept by saving the device list to the
 * mobile save path.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ResourceUpdater {
    private ResourceList mobileResources;
    ResourceList serverResources;

    private ResourceCheckTask mobileTask;
    private ResourceCheckTask serverTask;

    MOMLContext context;

    public ResourceUpdater(MOMLContext rc) {
        // Both objects are created and not stored; any effect comes from their constructors, and
        // the observer gets this updater before context is assigned.
        new ResourceCallbackStub();
        new ResourceObserver(this);
        this.context = rc;
        // Both lists start empty, so lookups return null or false until entries are added.
        this.mobileResources = new ResourceList();
        this.serverResources = new ResourceList();
        this.mobileTask = null;
        this.serverTask = null;
    }

    /**
     * taskType 0 binds a task to the mobile version path and 5 to the server version path, both
     * with mobileResources; 1 binds the server path to serverResources. Any other value starts
     * nothing. A new task replaces the stored field without touching the earlier one.
     */
    protected final void startVersionTask(Handler loadHandler, int taskType) {
        if (taskType == 0) {

            new StringBuilder("parseVersionInfo() ::: ").append(context.getResFileManager().getResVersionInfo().getMobileVersionPath());

            mobileTask = new ResourceCheckTask(this.context, loadHandler, context.getResFileManager()
                    .getResVersionInfo().getMobileVersionPath(), mobileResources);
            mobileTask.start();
        } else if (taskType == 5) {
            mobileTask = new ResourceCheckTask(context, loadHandler, context.getResFileManager().getResVersionInfo()
                    .getServerVersionPath(), mobileResources);
            mobileTask.start();
        } else if (taskType == 1) {
            serverTask = new ResourceCheckTask(context, loadHandler, context.getResFileManager().getResVersionInfo()
                    .getServerVersionPath(), serverResources);
            serverTask.start();
        }
    }

    /**
     * False for a null or empty base URL. The base URL goes into the regex unescaped, so
     * characters such as '.' match any character.
     */
    private boolean matchesBaseUrl(String path) {
        String v = this.context.getApplicationInfo().getBaseUrl();

        if (v == null || v.length() == 0) {
            return false;
        }
        return path.matches(".*" + v + ".*");
    }

    private String stripBaseUrl(String path) {
        String v = this.context.getApplicationInfo().getBaseUrl();
        if (path.matches(".*" + v + ".*")) {
            int idx = path.indexOf(v);
            path = path.substring(idx + v.length());
        }
        return path;
    }

    /**
     * Reads the entry at idx again and is true only if its slash-normalized path equals resPath
     * and either its file is absent under the resource directory or its update flag is set.
     */
    private boolean isUpdateNeeded(String resPath, int idx) {
        ResourceEntry entry = mobileResources.get(idx);
        String path = entry.getPath();
        if (!path.startsWith("/"))
            path = "/" + path;

        if (resPath.equals(path)) {
            boolean uFlag = entry.isUpdateRequired();

            if (!FileUtils.fileExists(this.context.getResFileManager().getResVersionInfo().getResourceDir() + path)
                    || uFlag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when no entry matches after base URL stripping and slash normalization, or when a
     * needed update returns false; otherwise the resource directory combined with the path. Only
     * the first matching entry is considered.
     */
    protected final String resolveResourcePath(Handler feedback, String uri) {
        String resPath = uri;
        if (matchesBaseUrl(resPath))
            resPath = stripBaseUrl(resPath);

        for (int i = 0; i < mobileResources.size(); i++) {
            String path = mobileResources.get(i).getPath();
            if (!path.startsWith("/"))
                path = "/" + path;

            if (resPath.equals(path)) {

                boolean success = true;
                if (isUpdateNeeded(resPath, i)) {
                    // Runs on the calling thread with the feedback handler passed through; its
                    // result decides whether a path is returned.
                    success = new ResUpdateTask(context).update(resPath, feedback);
                }

                String retPath = null;
                if (success) {
                    retPath = MOMLMisc.combinePath(context.getResFileManager().getResVersionInfo().getResourceDir(),
                            resPath);
                }
                return retPath;
            }
        }
        return null;
    }

    /**
     * True when the entry with exactly this path has its file missing or its update flag set;
     * false when that entry is current or no entry has the path. No stripping or slash
     * normalization is done, so "img/a.png" and "/img/a.png" are different keys.
     */
    protected final boolean isUpToDate(String uri) {
        String resPath = uri;

        for (int i = 0; i < mobileResources.size(); i++) {
            String path = mobileResources.get(i).getPath();
            if (resPath.equals(path)) {

                boolean uFlag = mobileResources.get(i).isUpdateRequired();

                if (!FileUtils.fileExists(context.getResFileManager().getResVersionInfo().getResourceDir() + path)
                        || uFlag) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Appends the stored paths unchanged, with no leading slash added, to the caller's list; an
     * empty resource list leaves it untouched.
     */
    protected final void collectResourcePaths(ArrayList paths) {
        int size = this.mobileResources.size();

        new StringBuilder("getAllResourcePaths() --- m_mobile.getSize : ").append(mobileResources.size());

        if (size <= 0)
            return;

        for (int i = 0; i < size; i++) {
            String resPath = mobileResources.get(i).getPath();
            paths.add(resPath);
        }
    }

    /**
     * Both sides get a leading slash before comparing, so "img/a.png" matches an entry stored as
     * "/img/a.png".
     */
    private int indexOfResource(String path) {
        if (!path.startsWith("/"))
            path = "/" + path;
        for (int i = 0; i < this.mobileResources.size(); i++) {
            String resPath = mobileResources.get(i).getPath();
            if (!resPath.startsWith("/"))
                resPath = "/" + resPath;
            if (path.equals(resPath))
                return i;
        }
        // A path that is not found yields -1.
        return -1;
    }

    /**
     * Builds a new list in server order: server entries already on the device keep their data,
     * flagged when versions differ; server-only entries are added flagged; device entries the
     * server lacks are dropped and their files deleted. E.g. server [a v2, b v1] and device [a v1,
     * c v1] give [a flagged, b flagged], delete c's file and mark the list updated.
     */
    private boolean mergeVersions() {
        boolean changedMobile = false;
        int serverSize = serverResources.size();
        int mobileSize = this.mobileResources.size();

        new StringBuilder("compare() : servierSize : ").append(serverSize).append(", mobileSize : ").append(mobileSize);

        int i, j;

        // The header version, date and update fields come from the old device list, so merging
        // changes only the entries.
        ResourceList mobile0 = new ResourceList();
        mobile0.setVersionInfo(this.mobileResources.getVersion(), this.mobileResources.getDate(),
                this.mobileResources.getNeedsUpdate());
        mobile0.setUpdateInfo(this.mobileResources.getUpdateVersion(), this.mobileResources.getUpdateDate(),
                this.mobileResources.getUpdateNeedsUpdate());

        ArrayList deletePaths = new ArrayList();

        for (i = 0; i < serverSize; i++) {
            boolean bNew = true; // new resource

            // check if exist in mobile version
            for (j = 0; j < mobileSize; j++) {
                // Skipping matched entries lets each device entry pair with at most one server
                // entry when the server lists a path twice.
                if (mobileResources.get(j).isMatched())
                    continue;

                if (serverResources.get(i).getPath().equals(this.mobileResources.get(j).getPath())) {
                    if (!serverResources.get(i).getVersion().equals(mobileResources.get(j).getVersion())) {
                        mobileResources.get(j).setUpdateRequired(true);
                        changedMobile = true;
                    } else {
                        mobileResources.get(j).setUpdateRequired(false);
                    }

                    mobileResources.get(j).setMatched(true);
                    bNew = false;
                    break;
                }
            }

            // After the break, j still points at the paired device entry, which the else branch
            // relies on.
            if (bNew) {
                mobile0.addEntry(serverResources.get(i).getPath(), serverResources.get(i).getVersion(),
                        serverResources.get(i).getDate(), true);
                changedMobile = true;
            } else {
                // MOBILE[j] has associated SERVER[i].
                if (mobileResources.get(j).isMatched()) {
                    mobile0.addEntry(mobileResources.get(j).getPath(), mobileResources.get(j).getVersion(),
                            mobileResources.get(j).getDate(), mobileResources.get(j).isUpdateRequired());
                }
            }
        }

        // check if there is deleted resource
        for (i = 0; i < mobileSize; i++) {
            // Entries never paired with a server entry are the ones removed; their full path is
            // the resource directory followed by the stored path.
            if (!this.mobileResources.get(i).isMatched()) {
                String delPath = new StringBuilder()
                        .append(context.getResFileManager().getResVersionInfo().getResourceDir())
                        .append(mobileResources.get(i).getPath()).toString();
                deletePaths.add(delPath);
            }
        }

        // Delete failures have no effect here, since deleteFiles always returns true.
        FileUtils.deleteFiles(deletePaths);

        mobile0.setUpdated(changedMobile);

        // The old list and its matched flags are dropped; this method always returns true.
        mobileResources = mobile0;

        return true;
    }

    /**
     * The merge runs first so the saved list already holds the new entries and flags; the result
     * is only the save outcome.
     */
    protected final boolean saveMobileVersion() {
        mergeVersions();

        boolean success = ResourceCheckTask.save(mobileResources,
                context.getResFileManager().getResVersionInfo().getMobileVersionSavePath());

        return success;
    }

    protected final boolean saveServerVersion() {
        // Writes mobileResources to the mobile save path, the same call as saveMobileVersion
        // makes, with no merge before it.
        boolean success = ResourceCheckTask.save(mobileResources,
                context.getResFileManager().getResVersionInfo().getMobileVersionSavePath());

        return success;
    }

    /**
     * False without saving when the path is not listed; otherwise clears that entry's flag and
     * returns whether saving the whole list succeeded.
     */
    protected final boolean clearUpdateFlag(String resPath) {
        int idx = indexOfResource(resPath);
        if (idx < 0)
            return false;

        ((ResourceEntry) this.mobileResources.getEntries().get(idx)).setUpdateRequired(false);

        new StringBuilder("updateVersionInfo() : id : ").append(idx).append(", update : false");

        return ResourceCheckTask.save(mobileResources,
                context.getResFileManager().getResVersionInfo().getMobileVersionSavePath());
    }

    /**
     * Copies version and date from the first server entry with the same path into o; o is left as
     * is when none matches.
     */
    private void copyServerInfo(ResourceEntry o) {
        for (int i = 0; i < serverResources.size(); i++) {
            if (o.getPath().equals(serverResources.get(i).getPath())) {
                o.setVersion(serverResources.get(i).getVersion());
                o.setDate(serverResources.get(i).getDate());

                return;
            }
        }
    }

    /**
     * Each entry whose file exists takes version and date from the server list and loses its flag;
     * each missing one is flagged. The list is then saved, and true is returned whatever the save
     * result.
     */
    public final boolean updateAllVersionInfo() {

        new StringBuilder("updateVersionInfoAll() : m_mobile.getSize() : ").append(mobileResources.size());

        // checkValue ends up holding only the last entry's file check; anyMissing covers every
        // entry.
        boolean checkValue = false;
        boolean anyMissing = false;

        for (int i = 0; i < mobileResources.size(); i++) {
            checkValue = FileUtils.fileExists(this.context.getResFileManager().getResVersionInfo().getResourceDir()
                    + mobileResources.get(i).getPath());

            if (checkValue) {
                ResourceEntry o = mobileResources.get(i);
                copyServerInfo(o);

                mobileResources.get(i).setVersion(o.getVersion());
                mobileResources.get(i).setDate(o.getDate());
                mobileResources.get(i).setUpdateRequired(false);
            } else {
                mobileResources.get(i).setUpdateRequired(true);
                anyMissing = true;
            }
        }

        // Marked updated when any entry's file is missing; an empty list is marked updated.
        if (!checkValue || anyMissing) {
            mobileResources.setUpdated(true);
        } else {
            mobileResources.setUpdated(false);
        }

        ResourceCheckTask.save(mobileResources,
                context.getResFileManager().getResVersionInfo().getMobileVersionSavePath());

        return true;
    }

    /**
     * Null when the URI is not in the device list; a FileNotFoundException from opening the
     * resolved path reaches the caller.
     */
    public final FileInputStream openResource(String uri) throws FileNotFoundException {
        String filePath = resolveResourceFile(uri);
        NamedFileInputStream result = null;
        if (filePath != null) {
            result = new NamedFileInputStream(filePath);
        }
        return result;
    }

    /**
     * The base URL is stripped and the path is looked up as is, without slash normalization, then
     * appended to the resource directory with no separator added. Null for an empty path or an
     * unlisted one.
     */
    public final String resolveResourceFile(String uri) {

        String resPath = uri;
        resPath = stripBaseUrl(resPath);

        if (resPath == null || resPath.length() == 0)
            return null;

        String result = null;

        if (mobileResources.contains(resPath)) {
            result = context.getResFileManager().getResVersionInfo().getResourceDir() + resPath;
        }

        return result;
    }

    /**
     * Same lookup as resolveResourceFile, answering only whether the stripped path is listed.
     */
    public final boolean hasResource(String uri) {
        String resPath = uri;
        resPath = stripBaseUrl(resPath);

        if (resPath == null || resPath.length() == 0)
            return false;

        boolean result = false;

        if (mobileResources.contains(resPath)) {
            result = true;
        }

        return result;
    }
}
