/*
 * Describes one SMB host by name, IP address, profile and credentials, and runs its network work
 * on AsyncTask's thread pool: probing whether an address answers NetBIOS, listing a folder or the
 * host's shares, recursively listing a whole folder tree, and finding hosts on the local network.
 * Each operation builds an inner task that reads the outer instance's hostIP and credentials
 * through getAuth and reports through one of the callback interfaces. jcifs exceptions become
 * SambaError codes by matching their message text. Callbacks are not all delivered on the same
 * thread: LoadFolderAsyncTask reports in onPostExecute, while the probe, tree-listing and
 * discovery tasks report from doInBackground on their worker threads. The NetBIOS timeouts are
 * global jcifs properties, so whichever method set them last governs every lookup.
 */
package com.torbedex.smb;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.torbedex.rcplayer.R;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jcifs.netbios.NbtAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SambaHost {

    /**
     * NetBIOS name; discovery fills it from the browse list or from the name a NetBIOS probe
     * returns.
     */
    public String hostName;
    public String hostIP;

    public String profileName;
    /**
     * Stays 0 unless the six-argument constructor sets it.
     */
    public int profileID = 0;

    /**
     * Compared against "anonymous" in getAuth; any other value, including this default, is sent as
     * a named user with an empty domain.
     */
    public String account = "";
    public String password = "";
    /**
     * Builds a new authentication object on each call, so changes to account or password take
     * effect on the next listing. account must not be null, since equals is called on it.
     */
    public NtlmPasswordAuthentication getAuth(){
        NtlmPasswordAuthentication auth = null;
        // The match is exact and case-sensitive; only this value produces the all-null
        // credentials.
        if (account.equals("anonymous")) {
            auth = new NtlmPasswordAuthentication(null, null, null);
        } else {
            auth = new NtlmPasswordAuthentication("", account, password);
        }
        return auth;
    }

    public boolean isLogon = false;

    /**
     * Each of these fields holds only the task most recently started by its method; a new call
     * replaces the reference, and only listHostsAsyncTask is used again here, by stopListHosts.
     */
    public ListHostsAsyncTask listHostsAsyncTask;
    public LoadFolderAsyncTask loadFolderAsyncTask;
    public ListAllFilesAsyncTask listAllFilesAsyncTask;

    /**
     * Sets name and IP through the two-argument constructor first, then the profile and credential
     * fields.
     */
    public SambaHost(int profileID, String profileName, String hostName, String hostIP, String account, String password) {
        this(hostName, hostIP);
        this.profileID = profileID;
        this.profileName = profileName;
        this.account = account;
        this.password = password;
    }

    public SambaHost(String hostName, String hostIP) {
        this.hostName = hostName;
        this.hostIP = hostIP;
    }

    /**
     * Leaves hostName and hostIP null; hostIP has to be assigned before any listing, because it is
     * concatenated into the URLs.
     */
    public SambaHost() {

    }

    /**
     * Check if host is active. Execute in Thread
     * @param callback
     */
    public void isActive(final HostActiveCallback callback) {
        // These jcifs properties are process-wide: a 2000 ms socket timeout, one retry and 2000 ms
        // between retries. A subnet scan in ListHostsAsyncTask resets them to 800 ms, so the
        // values in force are whichever were set last.
        jcifs.Config.setProperty("jcifs.netbios.soTimeout", "2000");
        jcifs.Config.setProperty("jcifs.netbios.retryCount", "1");
        jcifs.Config.setProperty("jcifs.netbios.retryTimeout", "2000");

        // HostActiveAsyncTask calls this wrapper from its finally block in doInBackground, so the
        // caller's callback runs on the pool thread, not the main thread.
        HostActiveAsyncTask hostActiveAsyncTask = new HostActiveAsyncTask(hostIP, new HostActiveCallback() {
            @Override
            public void onPostExecute(SambaHost host, boolean isActive) {
                if (callback != null) {
                    callback.onPostExecute(host, isActive);
                }
            }
        });
        // The thread pool lets this probe run alongside other tasks instead of queuing behind them
        // on AsyncTask's serial executor.
        hostActiveAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The list and error reach the callback from the task's onPostExecute, so on the main thread;
     * if the task is cancelled, AsyncTask skips onPostExecute and the callback never fires.
     */
    public void loadFolder(String mPath, Context context, final LoadFolderCallback callback) {
        loadFolderAsyncTask = new LoadFolderAsyncTask(mPath, context, new LoadFolderCallback() {
            @Override
            public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError error) {
                if (callback != null) {
                    callback.onPostExecute(smbFileList, error);
                }
            }
        });
        loadFolderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task keeps the caller's list itself and appends into it, so entries already in
     * smbFileList stay in the result. The callback is called from worker threads once the whole
     * tree under mPath has reported.
     */
    public void listAllFiles(ArrayList<SmbFile> smbFileList, String mPath, Context context, final ListAllFilesCallback callback) {
        listAllFilesAsyncTask = new ListAllFilesAsyncTask(smbFileList, mPath, context, new ListAllFilesCallback() {
            @Override
            public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError error) {
                if (callback != null) {
                    callback.onPostExecute(smbFileList, error);
                }
            }
        });
        listAllFilesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
	 * Get List Of Samba Host. Executes in Thread
	 * @param context
	 * @param callback
	 */
	public void listHosts(Context context, final ListHostsCallback callback) {
        // With no local address there is nothing to scan, so the error is reported at once, on the
        // calling thread.
        String ip = getIPAddress(context);
        if (ip == null) {
            if (callback != null) {
                callback.onPostExecute(null, new SambaError(SambaError.NETWORK_IS_NOT_CONNECTED,  context.getString(R.string.samba_error_network_is_not_connected)));
            }
        } else {
            Log.i("listHostsAsyncTask start : ", "0");
            // Begin and end of 0 fail the scan condition in doInBackground (both must be above 0),
            // so this call only browses workgroups and then reports.
            listHostsAsyncTask = new ListHostsAsyncTask(ip, 0,0, new ListHostsCallback() {
                @Override
                public void onProgressUpdate(SambaHost host) {
                    if (callback != null) {
                        callback.onProgressUpdate(host);
                    }
                }

                @Override
                public void onPostExecute(List<SambaHost> sambaHostList, SambaError error) {
                    if (callback != null) {
                        // The task's error argument is replaced with null; the task itself passes
                        // null in every call it makes.
                        callback.onPostExecute(sambaHostList, null);
                    }
                }
            });
            listHostsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

    /**
     * cancel(true) flags the task and interrupts its thread; the loops in doInBackground see the
     * flag, report the hosts found so far and return. An interrupted scan sleep is caught and
     * printed, and the next loop check ends the scan.
     */
    public void stopListHosts() {
        if (listHostsAsyncTask != null) {
            listHostsAsyncTask.cancel(true);
            Log.i("listHosts : ", "Stop");
        }
    }

    /**
     * Check Host Active
     */
    public class HostActiveAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Receives exactly one report per run, from the finally block, whether the lookup succeeds
         * or throws.
         */
        private HostActiveCallback callback;
        /**
         * Stays null unless a matching NetBIOS entry is found, so an unreachable address reports a
         * null host together with false.
         */
        private SambaHost sambaHost;
        private String ip;
        private boolean isActive = false;

        public HostActiveAsyncTask(String ip, HostActiveCallback callback) {
            this.callback = callback;
            this.ip = ip;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Asks the address for its table of registered NetBIOS names; an address that does
                // not answer throws, which the empty catch absorbs before the finally block
                // reports.
                NbtAddress[] addr = NbtAddress.getAllByAddress(ip);
                for (int i=0;i<addr.length;i++) {
                    NbtAddress p = addr[i];
                    // Only entries whose name type equals 0x20 and that are active mark the host
                    // as active; if several match, the last one supplies the name.
                    if (p.getNameType() == 0x20 && p.isActive() ) {
                        sambaHost = new SambaHost(p.getHostName(), ip);
                        isActive = true;
                    }
                }

            } catch (Exception e) {

            } finally {
                // Reporting in finally covers the exception path too; the ListHostsAsyncTask scan
                // counts these reports to decide when it is done.
                if (callback != null) {
                    callback.onPostExecute(sambaHost, isActive);
                }

            }
            // The Boolean result is not used; the outcome travels through the callback.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    public class LoadFolderAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the worker thread and handed over whole in onPostExecute; if listing fails,
         * the list stays empty and error is set.
         */
        private ArrayList<SmbFile> smbFileList = new ArrayList<SmbFile>();
        private String mPath;
        private LoadFolderCallback callback;
        private Context context;
        /**
         * Null means success; each catch below sets it, so a non-null value always comes with an
         * empty list.
         */
        private SambaError error = null;

        public LoadFolderAsyncTask(String mPath, Context context, LoadFolderCallback callback) {
            this.mPath = mPath;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // An early exit; AsyncTask then calls onCancelled instead of onPostExecute, so no
                // callback is made.
                if (isCancelled()) {
                    return false;
                }

                // Rebuilds the path with single slashes and no trailing slash, e.g. "share//dir/"
                // splits into "share", "", "dir" and becomes "/share/dir". An empty path or "/"
                // gives "", which selects the share listing.
                String sPath = "";
                String[] path = mPath.split("/");
                for (int i=0; i<path.length;i++) {
                    if (path[i].length() > 0) {
                        sPath += "/"+path[i];
                    }
                }

                // Root of the host: list its shares
                if (sPath.length() == 0) {
                    try {
                        NtlmPasswordAuthentication auth = getAuth();
                        // The trailing slash makes jcifs treat the URL as a directory; at the host
                        // root the listing returns its shares.
                        String files = "smb://" + hostIP + "/";
                        SmbFile smbFile = new SmbFile(files, auth);
                        SmbFile[] folders = smbFile.listFiles();
                        for (int i = 0; i<folders.length; i++) {
                            if (isCancelled()) {
                                return false;
                            }
                            // Cancelling midway returns without a report, even though part of the
                            // list is filled.
                            smbFileList.add(folders[i]);
                        }
                    } catch (SmbAuthException e) {
                        // SmbAuthException has to be caught before SmbException because it is a
                        // subclass. A null message would throw here; the outer catch then reports
                        // OTHER_ERRORS.
                        if (e.getMessage().contains("Logon failure")) {
                            error = new SambaError(SambaError.LOGON_FAILURE, context.getString(R.string.samba_error_logon_failure));
                        } else if (e.getMessage().contains("Access is denied")) {
                            error = new SambaError(SambaError.ACCESS_IS_DENIED, context.getString(R.string.samba_error_remote_folder_access_denied));
                        } else {
                            error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        }
                        e.printStackTrace();
                    } catch (SmbException e) {
                        // The checks run in order and the first substring found wins; a message
                        // with none of them becomes OTHER_ERRORS.
                        if (e.getMessage() == null) {
                            error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                        } else if (e.getMessage().contains("Connection in error")) {
                            error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                        } else if (e.getMessage().contains("The system cannot find the file specified")) {
                            error = new SambaError(SambaError.PATH_DOES_NOT_EXIST, context.getString(R.string.samba_error_folders_does_not_exist));
                        } else if (e.getMessage().contains("timedout waiting for response")) {
                            error = new SambaError(SambaError.TIMEOUT_WAITING_FOR_RESPONSE, context.getString(R.string.samba_error_timeout_waiting_for_response));
                        } else {
                            error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        e.printStackTrace();
                    }

                } else {
                    try {
                        NtlmPasswordAuthentication auth = getAuth();
                        String files = "smb://" + hostIP + sPath+"/";
                        SmbFile smbFile = new SmbFile(files, auth);
                        SmbFile[] folders = smbFile.listFiles();
                        for (int i = 0; i<folders.length; i++) {
                            if (isCancelled()) {
                                return false;
                            }
                            smbFileList.add(folders[i]);
                        }
                    } catch (SmbAuthException e) {
                        if (e.getMessage().contains("Logon failure")) {
                            error = new SambaError(SambaError.LOGON_FAILURE, context.getString(R.string.samba_error_logon_failure));
                        } else if (e.getMessage().contains("Access is denied")) {
                            error = new SambaError(SambaError.ACCESS_IS_DENIED, context.getString(R.string.samba_error_remote_folder_access_denied));
                        } else {
                            error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        }
                        e.printStackTrace();
                    } catch (SmbException e) {
                        if (e.getMessage() == null) {
                            error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                        } else if (e.getMessage().contains("Connection in error")) {
                            error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                        } else if (e.getMessage().contains("The system cannot find the file specified")) {
                            error = new SambaError(SambaError.PATH_DOES_NOT_EXIST, context.getString(R.string.samba_error_folders_does_not_exist));
                        } else if (e.getMessage().contains("timedout waiting for response")) {
                            error = new SambaError(SambaError.TIMEOUT_WAITING_FOR_RESPONSE, context.getString(R.string.samba_error_timeout_waiting_for_response));
                        } else {
                            error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the inner handlers, such as a null mPath failing in
                // split or a null message in the auth branch.
                error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                e.printStackTrace();
            }
            // The result is carried by smbFileList and error, not by this return value.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground returns.
            if (callback != null) {
                callback.onPostExecute(smbFileList, error);
            }
            super.onPostExecute(result);
        }
    }

    public class ListAllFilesAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The constructor replaces this with the caller's list, so every task in one recursive
         * listing appends to the same list.
         */
        private ArrayList<SmbFile> smbFileList = new ArrayList<SmbFile>();
        private ListAllFilesCallback callback;
        private Context context;
        private String mPath;
        private SmbFile[] dirs;
        /**
         * Number of subfolders this task waits for before it reports; it is fixed before any child
         * is started.
         */
        private int dirsLength = 0;
        /**
         * Child reports counted so far, guarded by the lock on this task in the child callback.
         */
        private int executeDirsLength = 0;
        private SambaError error = null;

        public ListAllFilesAsyncTask(ArrayList<SmbFile> smbFiles, String mPath, Context context, ListAllFilesCallback callback) {
            // The list is shared, not copied; child tasks receive the same reference and lock on
            // it when adding.
            this.smbFileList = smbFiles;
            this.mPath = mPath;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A cancelled task returns without reporting, so a parent waiting on it never
                // reaches its count. Children are not kept, so cancelling this task leaves them
                // running.
                if (isCancelled()) {
                    return false;
                }

                String sPath = "";
                String[] path = mPath.split("/");
                for (int i=0; i<path.length;i++) {
                    if (path[i].length() > 0) {
                        sPath += "/"+path[i];
                    }
                }
                try {
                    NtlmPasswordAuthentication auth = getAuth();
                    String files = "smb://" + hostIP + sPath +"/";

                    SmbFile smbFile = new SmbFile(files, auth);
                    SmbFile[] children = smbFile.listFiles();

                    for (int i = 0; i<children.length; i++) {
                        if (isCancelled()) {
                            return false;
                        }
                        // The list is shared with the nested tasks' threads.
                        synchronized (smbFileList) {
                            smbFileList.add(children[i]);
                        }
                    }


                    // The folder is listed again and the subfolders are counted and started from
                    // this second result.
                    dirs = smbFile.listFiles();

                    for (int i = 0; i<dirs.length; i++) {
                        if (isCancelled()) {
                            return false;
                        }

                        if (dirs[i].isDirectory()) {
                            dirsLength++;
                        }
                    }
                    // A folder with no subfolders is complete, so it reports at once from this
                    // worker thread. For a tree a/{b, c}, b and c report this way, and then a
                    // reports to the original caller after both of them have.
                    if (dirsLength == 0) {
                        if (callback != null) {
                            callback.onPostExecute(smbFileList, error);
                        }
                    }

                    // Recurse into each subfolder; report once all of them have finished
                    for (int i = 0; i<dirs.length; i++) {
                        if (isCancelled()) {
                            return false;
                        }

                        if (dirs[i].isDirectory()) {
                            // The child's callback is the counting wrapper below, so a parent
                            // hears from each child once that child's whole subtree is done.
                            ListAllFilesAsyncTask listAllFilesAsyncTask = new ListAllFilesAsyncTask(smbFileList, sPath + "/" + dirs[i].getName(), context, new ListAllFilesCallback() {
                                @Override
                                public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError error) {
                                    // This counter lives on the parent and is incremented from the
                                    // children's threads, one at a time. With three subfolders,
                                    // the parent reports after the third child reports. The error
                                    // passed up is the one from that last child.
                                    synchronized (ListAllFilesAsyncTask.this) {
                                        executeDirsLength++;
                                        if (executeDirsLength == dirsLength) {
                                            if (callback != null) {
                                                callback.onPostExecute(smbFileList, error);
                                            }
                                        }
                                    }
                                }
                            });
                            // Each child runs on the pool in parallel with its siblings, which is
                            // why the counter and the list are synchronized.
                            listAllFilesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (SmbAuthException e) {
                    if (e.getMessage().contains("Logon failure")) {
                        error = new SambaError(SambaError.LOGON_FAILURE, context.getString(R.string.samba_error_logon_failure));
                    } else if (e.getMessage().contains("Access is denied")) {
                        error = new SambaError(SambaError.ACCESS_IS_DENIED, context.getString(R.string.samba_error_remote_folder_access_denied));
                    } else {
                        error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                    }
                    e.printStackTrace();
                } catch (SmbException e) {
                    if (e.getMessage() == null) {
                        error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                    } else if (e.getMessage().contains("Connection in error")) {
                        error = new SambaError(SambaError.FAILED_TO_CONNECT, context.getString(R.string.samba_error_connection_failed));
                    } else if (e.getMessage().contains("The system cannot find the file specified")) {
                        error = new SambaError(SambaError.PATH_DOES_NOT_EXIST, context.getString(R.string.samba_error_folders_does_not_exist));
                    } else if (e.getMessage().contains("timedout waiting for response")) {
                        error = new SambaError(SambaError.TIMEOUT_WAITING_FOR_RESPONSE, context.getString(R.string.samba_error_timeout_waiting_for_response));
                    } else {
                        error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                    e.printStackTrace();
                }
                // A failed listing reports its error, so a parent task still counts this folder.
                if (error != null && callback != null) {
                    callback.onPostExecute(smbFileList, error);
                }

            } catch (Exception e) {
                // Errors not caught above are handed to the callback here.
                error = new SambaError(SambaError.OTHER_ERRORS, context.getString(R.string.unknown_error));
                if (callback != null) {
                    callback.onPostExecute(smbFileList, error);
                }
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Results are delivered from doInBackground, so nothing is reported here, and callers
         * receive them on pool threads.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

	/**   
	 * List Hosts Async Task 
	 *   
	 */   
	public class ListHostsAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Hosts reported to the caller so far, from both browsing and scanning; passed whole to
		 * onPostExecute.
		 */
		private List<SambaHost> sambaHostList = new ArrayList<SambaHost>();
        /**
         * One entry per finished probe, null for inactive addresses; its size is compared with the
         * range size to detect the end of the scan.
         */
        private List<SambaHost> scanSambaHostList = new ArrayList<SambaHost>();

		private ListHostsCallback callback;

        private String[] splitIP;
        private int beginIP;
        private int endIP;
        private String ip;

        /**
         * Counts the probes started by the scan.
         */
        private int sendHostCount = 0;

		public ListHostsAsyncTask(String ip, int beginIP, int endIP, ListHostsCallback callback) {
			this.callback = callback;
            this.beginIP = beginIP;
            this.endIP = endIP;
            this.ip = ip;
            splitIP = ip.replace(".", "/").split("/");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Get samba hosts in each workgroup
			try {
				// Unlike LoadFolderAsyncTask, every cancellation path here reports the hosts found
				// so far before returning, from the worker thread.
				if (isCancelled()) {
					if (callback != null) {
						callback.onPostExecute(sambaHostList, null);
					}
					return false;
				}

				try {

					SmbFile samba = new SmbFile("smb://");
					SmbFile[] domains = samba.listFiles();
					for (int a = 0; a < domains.length; a++) {
						if (isCancelled()) {
							if (callback != null) {
								callback.onPostExecute(sambaHostList, null);
							}
							return false;
						}

						// A failure in any domain's listing jumps to the catches below, which
						// skips the remaining domains but still runs the subnet scan.
						SmbFile[] servers = domains[a].listFiles();

						for (int b = 0; b < servers.length; b++) {
							if (isCancelled()) {
								if (callback != null) {
									callback.onPostExecute(sambaHostList, null);
								}
								return false;
							}

							if (callback != null) {
								if (!isCancelled()) {
									try {
										String hostName = servers[b].getServer();
										// The server name is resolved over NetBIOS to get its IP;
										// if it fails, only this server is skipped.
										NbtAddress address = NbtAddress.getByName(hostName);
										InetAddress inetAddress = address.getInetAddress();
										String hostAddress = inetAddress.getHostAddress();
										SambaHost sh = new SambaHost(hostName, hostAddress);

										// Browsed hosts are added without the duplicate check;
										// isAlreadyExist is only applied to hosts found by the
										// scan.
										sambaHostList.add(sh);

										callback.onProgressUpdate(sh);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (SmbException smbException) {
                    // A browsing failure is only printed, so the subnet scan below still runs.
                    smbException.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

				// Both bounds must be above 0; listHosts passes 0 and 0, so from there only the
				// else branch runs.
				if (beginIP > 0 && endIP > 0) {
					for (int i = beginIP; i <= endIP; i ++) {
						if (isCancelled()) {
							if (callback != null) {
								callback.onPostExecute(sambaHostList, null);
							}
							return false;
						}

                        String scanIP = splitIP[0] + "." + splitIP[1] + "." + splitIP[2] + "." + i;
                        // Overrides the 2000 ms values from isActive for every NetBIOS lookup in
                        // the process, so probes fail faster across many addresses.
                        jcifs.Config.setProperty("jcifs.netbios.soTimeout", "800");
                        jcifs.Config.setProperty("jcifs.netbios.retryCount", "1");
                        jcifs.Config.setProperty("jcifs.netbios.retryTimeout", "800");

                        HostActiveAsyncTask hostActiveAsyncTask = new HostActiveAsyncTask(scanIP, new HostActiveCallback() {
                            @Override
                            public void onPostExecute(SambaHost host, boolean isActive) {
                                if (callback != null) {
                                    // After cancellation, probe reports are ignored, including for
                                    // the count, so the final report comes only from the
                                    // cancellation path in the loop.
                                    if (!isCancelled()) {
                                        if (isActive) {
                                            if (!isAlreadyExist(host)) {
                                                sambaHostList.add(host);
                                                callback.onProgressUpdate(host);
                                            }
                                        }
                                        // Added for active and inactive probes alike, so the count
                                        // reaches the range size once every probe has answered or
                                        // timed out.
                                        scanSambaHostList.add(host);
                                        // For the range 1 to 254 this fires on the 254th report,
                                        // which may come from any probe, not the last one started.
                                        if (scanSambaHostList.size() == (endIP - beginIP + 1)) {
                                            callback.onPostExecute(sambaHostList, null);
                                        }
                                    }
                                }
                            }
                        });
                        hostActiveAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendHostCount++;

                        try {
                            // Spaces out the probe launches; 254 addresses take about 25 seconds
                            // just to start.
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
					}
				} else {
                    // With no scan range, browsing is the whole search and is reported here.
                    if (callback != null) {
                        callback.onPostExecute(sambaHostList, null);
                    }
                }
			} catch (Exception e) {
                // Covers failures outside the inner handlers, such as an IP with fewer than three
                // dotted parts in the scan.
                if (callback != null) {
                    callback.onPostExecute(sambaHostList, null);
                }
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		/**
		 * Compares only the dotted IP strings, so a host found by browsing and again by the scan
		 * counts once if both give the same text.
		 */
		public boolean isAlreadyExist(SambaHost sh) {
			for(int i = 0; i< sambaHostList.size(); i++) {
				SambaHost s = sambaHostList.get(i);
				if (s.hostIP.equals(sh.hostIP)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * onProgressUpdate fires once for each host added to the list; onPostExecute fires once, when
	 * the search finishes or is cancelled.
	 */
	public interface ListHostsCallback {
		public void onProgressUpdate(SambaHost host);
		public void onPostExecute(List<SambaHost> sambaHostList, SambaError error);
	}

    /**
     * isActive is true only when host is non-null; for an unreachable address the host argument is
     * null.
     */
    public interface HostActiveCallback {
        public void onPostExecute(SambaHost host, boolean isActive);
    }

    /**
     * The list is the one passed to listAllFiles, with the tree's entries appended.
     */
    public interface ListAllFilesCallback {
        public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError error);
    }

    /**
     * A non-null error comes with an empty list.
     */
    public interface LoadFolderCallback {
        public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError error);
    }

    /**
     * Returns the device's IPv4 address on Wi-Fi, or else the first non-loopback address of any
     * interface, or null.
     */
    public static String getIPAddress(Context mContext) {
        WifiManager wm = null;
        try {
            wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();

            long i = wInfo.getIpAddress();
            if (i != 0) {
                // Zero means Wi-Fi has no address, so the code falls through to the interface
                // scan.
                return String.format("%d.%d.%d.%d",
                        (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff),
                        (i >> 24 & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when Wi-Fi reports 0; an exception in the Wi-Fi step returns null above
        // without trying this.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback address found wins; depending on interface order it
                    // may be an IPv6 address.
                    if (!inetAddress.isLoopbackAddress()) {

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Null tells listHosts that no network is available.
        return null;
    }
}
