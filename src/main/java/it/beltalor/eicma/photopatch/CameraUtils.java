/*
 * Wraps one shared android.hardware.Camera and an optional MediaRecorder in static state, so
 * callers open, preview, rotate, shoot and record through a single device. A caller opens a camera
 * with createCam, then attaches a surface with startPreview, which also remembers the holder.
 * Preview size or rotation can be adjusted after that; both act only once a holder and a camera
 * exist. Recording unlocks the camera for a MediaRecorder, and releaseRec relocks it and restarts
 * preview on the remembered holder; stopCam and pauseCam end any recording before releasing the
 * camera.
 */
package it.beltalor.eicma.photopatch;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraUtils {
    /**
     * Single camera shared by all callers; null means no camera is open.
     */
    private static Camera mCamera = null;
    /**
     * Index of the camera opened by createCam(int); setRotation reads its facing and mounting
     * orientation.
     */
    private static int mCamID = 0;
    /**
     * Holder last passed to startPreview; preview resizing, rotation and the preview restart after
     * recording depend on it.
     */
    private static SurfaceHolder mSurfaceHolder = null;

    /**
     * Non-null only while a recording is configured; stopCam and pauseCam check it to stop
     * recording first.
     */
    private static MediaRecorder configuredMRec = null;

    public static Camera getCam() {
        return(mCamera);
    }

    /**
     * Opens the default camera through Camera.open after releasing any camera already held;
     * returns false if none could be opened.
     */
    public static boolean createCam() {
        if (getCam()!=null) {
            stopCam();
        }

        mCamera=Camera.open();
        return(getCam()!=null);
    }

    @TargetApi(9)
    public static boolean createCam(int position) {
        if (getCam()!=null) {
            stopCam();
        }

        int mNumberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        // Find the camera facing the given position and open it
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // If several cameras match, the earlier one is released and the last match is kept.
            // mCamID records it for setRotation.
            if (cameraInfo.facing == position) {
                mCamID = i;
                if (mCamera != null) mCamera.release();
                mCamera=Camera.open(i);
            }
        }

        return(getCam()!=null);
    }

    public static void setCam(int id) {}


    public static Camera.Parameters getParameters() {
        return(getCam()!=null? getCam().getParameters(): null);
    }

    public static void setParameters(Camera.Parameters parameters) {
        if (getCam()!=null) {
            getCam().setParameters(parameters);
        }
    }

    public static void setPreviewSize(int rotation) {
        setPreviewSize(-1,-1,rotation);
    }

    public static void setPreviewSize(int width, int height) {
        setPreviewSize(width,height,-1);
    }

    /**
     * A width or height of -1 keeps the current preview size, and a rotation of -1 keeps the
     * display orientation. Preview is stopped around the change and restarted on the stored
     * holder, since the preview size should not change while previewing.
     */
    public static void setPreviewSize(int width, int height, int rotation) {
        if (mSurfaceHolder!=null && getCam()!=null) {
            stopPreview();
            Camera.Parameters parameters=getParameters();
            if (width != -1 && height != -1) {
                List<Camera.Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                Camera.Size best = getBestPreviewSize(mSupportedPreviewSizes, width, height);
                parameters.setPreviewSize(best.width, best.height);
            }
            if (rotation != -1) {
                getCam().setDisplayOrientation(rotation);

            }
            setParameters(parameters);
            startPreview(mSurfaceHolder);
        }
    }

    /**
     * Combines the camera's mounting orientation with the screen rotation in degrees and applies
     * it as the display orientation; returns -1 and changes nothing when no camera or holder is
     * set. Example: a back camera mounted at 90 with the screen at 90 gives (90 - 90 + 360) % 360
     * = 0; a front camera at 270 with the screen at 0 gives 270, then (360 - 270) % 360 = 90.
     */
    public static int setRotation(int degrees) {
        int result = -1;

        if (mSurfaceHolder!=null && getCam()!=null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCamID, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            getCam().setDisplayOrientation(result);

        }
        return(result);
    }

    /**
     * Returns a new bitmap turned by rotation plus 180 degrees; with rotation 90 the turn is 270.
     */
    public static Bitmap getPhoto(byte[] data, int rotation) {
        // Create our Bitmap picture
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        //Get proper rotation matrix
        Matrix mtx = new Matrix();
        mtx.postRotate(rotation+180);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mtx, true);
    }

    // picks the size with the smallest total difference in width and height
    private static Camera.Size getBestPreviewSize(List<Camera.Size> sizes,
                                                  int w, int h) {
        Camera.Size result=null;

        Integer min = null;
        // Example: for an 800x480 target, 640x480 scores 160 and 800x600 scores 120, so 800x600
        // wins; on a tie the strict < keeps the earlier size.
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - w) + Math.abs(size.height - h);
            if (min == null || diff < min) {
                result = size;
                min = diff;
            }
        }

        return(result);
    }

    /**
     * Ends any recording and releases the camera, but leaves mCamera pointing at the released
     * object; resumeCam clears it before reopening.
     */
    public static void pauseCam() {
        if (configuredMRec!=null) {
            stopRec();
        }

        if (getCam()!=null) {
            getCam().release();
        }
    }

    public static boolean resumeCam() {
        // Clearing mCamera first keeps createCam from calling stopCam, which would release the
        // camera pauseCam already released.
        mCamera = null;
        return(createCam());
    }

    public static void stopCam() {
        if (configuredMRec!=null) {
            stopRec();
        }

        if (getCam()!=null) {
            getCam().release();
            mCamera=null;
        }
    }

    /**
     * The holder is stored even when null, and in that case preview is not started and later
     * resize and rotation calls do nothing.
     */
    public static void startPreview(SurfaceHolder surfaceHolder) {
        if (getCam()!=null) {
            try {
                getCam().setPreviewDisplay(surfaceHolder);
                mSurfaceHolder = surfaceHolder;
                if (surfaceHolder != null) {
                    getCam().startPreview();
                }
            }
            catch (IOException e) {
            }
        }
    }

    public static void stopPreview() {
        if (getCam()!=null) {
            getCam().stopPreview();
        }
    }

    /**
     * Unlocks the camera so a MediaRecorder can take it over; takeCam reverses this.
     */
    public static void freeCam() {
        if (getCam()!=null) {
            getCam().unlock();
        }
    }

    /**
     * With a holder remembered, reconnect relocks the camera and restores the connection before
     * preview restarts; without one, lock alone takes it back.
     */
    public static void takeCam() {
        Camera cam=getCam();

        try {
            if (cam!=null) {
                if (mSurfaceHolder!=null) {
                    getCam().reconnect();
                }
                else {
                    getCam().lock();
                }
            }
        }
        catch (RuntimeException e) {
            // silently ignored
        }
        catch (Exception e) {
            // silently ignored
        }
    }

    public static boolean startRec(String outputFile) {
        return(startRec(outputFile, mSurfaceHolder));
    }

    /**
     * Preview is stopped and the camera unlocked before it is handed to MediaRecorder, which needs
     * its sources set before setProfile. Returns true only when prepare and start both succeed; on
     * failure releaseRec relocks the camera and restarts preview.
     */
    public static boolean startRec(String outputFile, SurfaceHolder surfaceHolder) {
        if (getCam()!=null) {
            stopPreview();
            freeCam();
            configuredMRec=new MediaRecorder();
            configuredMRec.setCamera(getCam());

            if (surfaceHolder!=null) {
                configuredMRec.setPreviewDisplay(surfaceHolder.getSurface());
            }

            configuredMRec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            configuredMRec.setAudioSource(MediaRecorder.AudioSource.MIC);
            // setProfile sets the output format, so an .mp4 file's format goes into the profile
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (outputFile.endsWith(".mp4")) {
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            }
            configuredMRec.setProfile(profile);

            configuredMRec.setOutputFile(outputFile);

            try {
                configuredMRec.prepare();
                configuredMRec.start();

                return(true);
            }
            catch (Exception e) {
                releaseRec();
            }
        }

        return(false);
    }


    /**
     * Tears down the recorder, returns the camera to this process and restarts preview on the
     * remembered holder; configuredMRec must be non-null when called.
     */
    public static void releaseRec() {
        configuredMRec.reset();
        configuredMRec.release();
        configuredMRec=null;
        takeCam();
        startPreview(mSurfaceHolder);
    }

    /**
     * The finally block releases the recorder and restores preview even when stop throws, as
     * MediaRecorder does when nothing valid was recorded.
     */
    public static void stopRec() {
        try {
            configuredMRec.stop();
        } finally {
            releaseRec();
        }
    }


}
