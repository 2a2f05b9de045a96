package widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.obnotia.vamp.ar.ArAdContent;
import jp.obnotia.vamp.ar.ArResult;
import logging.Log;

/**
 * The 3D mode: the content's model on a SurfaceView of its own, shown once the model is loaded.
 */
public final class Model3DView extends FrameLayout {

	private final SurfaceView surfaceView;
	private Object renderable;

	/**
	 * @throws IllegalArgumentException without content: the viewer then has nothing to show
	 */
	public Model3DView(final Context context, final ArAdContent content) {
		super(context);
		// The content is only checked here and not kept; nothing loads until setContent is called.
		if (content == null) {
			throw new IllegalArgumentException("content is null.");
		}
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * @return the loaded model, null while none is shown
	 */
	public Object getRenderable() {
		return renderable;
	}

	/**
	 * Loads the content's model and shows it when it arrives; a failed load is logged.
	 */
	public void setContent(final ArAdContent content) throws ReflectiveOperationException {
		content.load(getContext(), new ArAdContent.LoadListener() {
			@Override
			public void onResult(ArResult arResult, Object loaded) {
				// Only a NO_ERROR result replaces the model and shows the surface; on failure the
				// earlier model and visibility stay as they were.
				if (arResult.getCode() == ArResult.ResultCode.NO_ERROR) {
					renderable = loaded;
					surfaceView.setVisibility(VISIBLE);
				} else {
					Log.error(arResult.getMessage());
				}
			}
		});
	}

	public void hideModel() {
		renderable = null;
		surfaceView.setVisibility(INVISIBLE);
	}

	public void resume() {
		// The surface comes back only if a model is loaded, so resuming after hideModel keeps it
		// hidden.
		if (renderable != null) {
			surfaceView.setVisibility(VISIBLE);
		}
	}

	public void pause() {
		surfaceView.setVisibility(INVISIBLE);
	}

	public void release() {
		// Releasing only drops the model and hides the surface.
		hideModel();
	}
}
