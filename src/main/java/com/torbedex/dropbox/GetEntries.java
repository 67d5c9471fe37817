package com.torbedex.dropbox;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one Dropbox folder in the background. Subfolders go to dirList; files go to fileList with
 * a streamable media URL. The results and any error message reach Callback on the UI thread.
 */
public class GetEntries extends AsyncTask<Void, Long, Boolean> {

    private DropboxAPI<?> mApi;
    private String mPath;
    private DropboxError callbackError = null;

    private DropboxAPI.Entry dirent;
    private DropboxAPI.DropboxLink mDropboxLink;

    private String mErrorMsg = null;
    private List<DropboxFile> dirList = new ArrayList<DropboxFile>();
    private List<DropboxFile> fileList = new ArrayList<DropboxFile>();

    private Callback callback;

    public interface Callback {

        public abstract void onPostExecute(List<DropboxFile> dirs, List<DropboxFile> files, DropboxError error);
        public abstract void onCanceled();
    }

    public GetEntries(DropboxAPI<?> api, String dropboxPath, Callback callback) {

        mApi = api;
        mPath = dropboxPath;

        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            // Cancellation is checked before the listing and before each entry, so a cancelled
            // task stops between network calls.
            if (isCancelled()) return false;

            // Get the metadata for a directory
            dirent = mApi.metadata(mPath, 1000, null, true, null);

            // A path that is a file, or has no contents, yields only an error message and empty
            // lists.
            if (!dirent.isDir || dirent.contents == null) {
                // It's not a directory, or there's nothing in it
                mErrorMsg = "File or empty directory";
                return false;
            }

            ArrayList<DropboxAPI.Entry> thumbs = new ArrayList<DropboxAPI.Entry>();
            for (DropboxAPI.Entry ent : dirent.contents) {

                if (isCancelled()) return false;

                if (ent.isDir) {

                    // Folders store their bare name as both name and dmsPath.
                    dirList.add(new DropboxFile(ent.fileName(), ent.fileName()));

                } else {

                    try {

                        // Makes one media() request per file. A failure there skips only that
                        // file, and the rest are still listed.
                        mDropboxLink = mApi.media(ent.path, true);


                        // Title is the file name without its last extension
                        String[] splitTitle = ent.fileName().split("\\.");
                        // The title drops the last extension: "a.b.mp3" splits into
                        // ["a","b","mp3"] and gives "a.b". A name with no dot, such as "track",
                        // is the title whole.
                        String tmpTitle = splitTitle.length == 1 ? splitTitle[0] : "";

                        for (int j = 0; j < splitTitle.length - 1; j++){
                            if (j == 0) tmpTitle += splitTitle[j];
                            else tmpTitle += "." + splitTitle[j];
                        }

                        fileList.add(new DropboxFile(mDropboxLink.url, tmpTitle, getPath(ent.parentPath())));

                    } catch (DropboxException e) {
                        e.printStackTrace();
                    }
                }

                if (ent.thumbExists) {
                    // Add it to the list of thumbs we can choose from
                    thumbs.add(ent);
                }
            }

            // Every path returns false. onPostExecute delivers the lists regardless of the result.
            if (thumbs.size() == 0) {
                // No thumbs in that directory
                return false;
            }

        } catch (DropboxUnlinkedException e) {

            // The AuthSession wasn't properly authenticated or user unlinked.
            mErrorMsg = "Dropbox is not linked.  Sign in again.";
        } catch (DropboxPartialFileException e) {

            // We canceled the operation
            mErrorMsg = "Download canceled";
        } catch (DropboxServerException e) {
            // Server-side exception.  These are examples of what could happen,
            // but we don't do anything special with them here.
            if (e.error == DropboxServerException._304_NOT_MODIFIED) {
                // won't happen since we don't pass in revision with metadata
            } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized, so we should unlink them.  You may want to
                // automatically log the user out in this case.
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // path not found (or if it was the thumbnail, can't be
                // thumbnailed)
            } else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
                // too many entries to return
            } else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
                // can't be thumbnailed
            } else {
                // Something else
            }
            // This gets the Dropbox error, translated into the user's language
            mErrorMsg = e.body.userError;
            // userError is the localized text; the raw error text is used when it is absent.
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // The lists are delivered even with an error and hold whatever was collected before it.
        if (callback != null) {
            if (mErrorMsg != null) {
                this.callbackError = new DropboxError(DropboxError.DROPBOX_ERRORS, mErrorMsg);
            }

            callback.onPostExecute(dirList, fileList, callbackError);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        // callback must be non-null for any task that can be cancelled.
        this.callback.onCanceled();

        super.onCancelled();
    }

    /**
     * Drops the first path segment: "/Music/Rock" splits into ["", "Music", "Rock"] and stays
     * "/Music/Rock". "Music/Rock" gives "/Rock". "/" or "Music" gives "".
     */
    private String getPath(String parentPath) {

        String[] splitPath = parentPath.split("/");
        String path = "";

        if (splitPath.length > 1) {
            for (int i = 0; i < splitPath.length; i++) {
                if (i != 0) {
                    path += "/" + splitPath[i];
                }
            }
        }

        return path;
    }
}
