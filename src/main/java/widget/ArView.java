package widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.obnotia.vamp.ar.ArAdContent;
import jp.obnotia.vamp.ar.ArResult;
import logging.Log;

/**
 * The AR mode: the camera surface of the ARCore session it is given, with the content's model
 * placed in it. The session is driven by reflection (resume, pause, close), as ARCore may be
 * absent. The surface shows only while the session runs.
 */
public final class ArView extends FrameLayout {

	private final SurfaceView surfaceView;
	private Object session;
	private Object renderable;

	public ArView(final Context context, final ArAdContent content) {
		super(context);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * @return the model placed in the camera view, null while none is
	 */
	public Object getRenderable() {
		return renderable;
	}

	/**
	 * @param session a configured com.google.ar.core.Session
	 */
	public void setSession(final Object session) {
		this.session = session;
	}

	public boolean isSessionActive() {
		return session != null;
	}

	/**
	 * Resumes the session and shows its camera surface; without a session there is nothing to show.
	 */
	public void resume() throws ReflectiveOperationException {
		if (session == null) {
			return;
		}
		// Failures in getMethod or invoke propagate to the caller, and the surface then keeps its
		// previous visibility.
		session.getClass().getMethod("resume").invoke(session);
		surfaceView.setVisibility(VISIBLE);
	}

	public void pause() throws ReflectiveOperationException {
		// The surface is hidden first, so a failing pause still leaves it hidden.
		surfaceView.setVisibility(INVISIBLE);
		if (session != null) {
			session.getClass().getMethod("pause").invoke(session);
		}
	}

	/**
	 * Closes the session for good and drops the model.
	 */
	public void destroy() throws ReflectiveOperationException {
		// The model is dropped first, so it goes even when close throws.
		clearContent();
		if (session != null) {
			Object closed = session;
			// The session is cleared before close, so a throwing close still leaves no session and
			// a second destroy skips close.
			session = null;
			closed.getClass().getMethod("close").invoke(closed);
		}
	}

	/**
	 * Loads the content's model and places it when it arrives; a failed load is logged.
	 */
	public void setContent(final ArAdContent content) throws ReflectiveOperationException {
		content.load(getContext(), new ArAdContent.LoadListener() {
			@Override
			public void onResult(ArResult arResult, Object loaded) {
				// Only a NO_ERROR result replaces the model. On failure, any previous model stays.
				if (arResult.getCode() == ArResult.ResultCode.NO_ERROR) {
					renderable = loaded;
				} else {
					Log.error(arResult.getMessage());
				}
			}
		});
	}

	public void clearContent() {
		renderable = null;
	}
}
