/*
 * Shows the scaled image of a LoisImage in a scrollable, zoomable canvas, and converts rectangles
 * and points between canvas pixels and image pixels. One AffineTransform holds the scale and
 * translation from image to canvas. The zoom methods change it, and syncScrollBars clamps or
 * centres the translation, updates the scroll bars and asks for a repaint. paint draws the visible
 * part through an off-screen buffer, then adds the ROI, photometry rings and guide frame counter.
 * Display changes go to the LoisImage, which is rescaled, and its scaled image is reloaded through
 * loadImage, which reapplies the stored zoom factor that the coordinate helpers depend on.
 */
package edu.welrivex.loui.imager;

import edu.welrivex.loui.imager.model.ColorMap;
import edu.welrivex.loui.imager.model.FocusTarget;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.model.PhotAnalysisParams;
import edu.welrivex.loui.imager.model.PhotometryTarget;
import edu.welrivex.loui.imager.model.ScaleType;
import edu.welrivex.loui.imager.utils.ScaleUtilities;
import edu.welrivex.loui.imager.views.Imager;

import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * @see org.eclipse.swt.widgets.Canvas
 */
public class SWTImageCanvas extends Canvas {

	private static final Logger logger = Logger.getLogger(SWTImageCanvas.class);
	
	/**
	 * Multipliers for one zoomIn or zoomOut step; they are not inverses, so one step in then one
	 * step out leaves 1.1 × 0.9 = 0.99 of the scale.
	 */
	final float ZOOMIN_RATE = 1.1f;
	final float ZOOMOUT_RATE = 0.9f;
	/**
	 * Bitmap that paint draws from; loadImage and setImageData dispose the old one before
	 * replacing it, and dispose frees the last one.
	 */
	private Image sourceImage;
	/**
	 * Off-screen buffer the size of the client area, recreated on every paint.
	 */
	private Image screenImage;
	/**
	 * Supplies the scaled image data, ROI, photometry target and the zoom factor that the
	 * coordinate helpers divide and multiply by.
	 */
	private LoisImage loisImage;
	/**
	 * Maps source image pixels to canvas pixels; syncScrollBars rebuilds it from scale and
	 * translation alone.
	 */
	private AffineTransform transform = new AffineTransform();
	/**
	 * One-shot flag: defineRoi sets it so that the next loadImage zooms around the ROI, and
	 * loadImage clears it at its end.
	 */
	private boolean centerOnROI = false;
	/**
	 * Set on each paint from the image-space origin of the visible area; read by getImageBounds.
	 */
	private int imageX, imageY;
	
	/**
	 * Create a canvas widget.
	 *
	 * @param parent the widget parent
	 * @param data the image data to display in the canvas
	 */
	public SWTImageCanvas(Composite parent, ImageData data) {
		// Delegates to the style constructor first, so the listeners and scroll bars exist before
		// loading syncs them.
		this(parent, SWT.NONE);
		if (data != null) loadImage(data);
	}

	/**
	 * Create a canvas widget.
	 *
	 * @param parent the widget parent
	 */
	public SWTImageCanvas(Composite parent) {		
		this(parent, SWT.NONE);		
	}

	/**
	 * Create a canvas widget.
	 *
	 * @param parent the widget parent
	 * @param style the widget style
	 */
	public SWTImageCanvas(Composite parent, int style) {		
		// With NO_BACKGROUND SWT does not erase before painting; paint covers the whole client
		// area in both of its branches, so nothing stale remains and there is no erase flicker.
		super(parent, style | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_BACKGROUND);		
		setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true));
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				if(logger.isTraceEnabled())logger.trace("controlResized(ControlEvent) - start");
				// A resize changes the client width and height that the scroll ranges and the
				// centring depend on.
				syncScrollBars();
				if(logger.isTraceEnabled())logger.trace("controlResized(ControlEvent) - end");
			}
		});		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if(logger.isTraceEnabled())logger.trace("paintControl(PaintEvent) - start");
				paint(event.gc);
				if(logger.isTraceEnabled())logger.trace("paintControl(PaintEvent) - end");
			}	
		});
		// Both bars start disabled; syncScrollBars enables each one once the scaled image is
		// larger than the view in that direction.
		initScrollBars();		
	}

	/**
	 * Dispose of all OS resources associated with this widget.
	 */
	@Override
	public void dispose () {
		if(logger.isTraceEnabled())logger.trace("dispose() - start");

		// Both images hold native resources that garbage collection does not release, so they are
		// freed before the widget itself.
		if (sourceImage != null && !sourceImage.isDisposed()) sourceImage.dispose();
		if (screenImage != null && !screenImage.isDisposed()) screenImage.dispose();
		super.dispose();
		if(logger.isTraceEnabled())logger.trace("dispose() - end");
	}
	
	/**
	 * Maps the client area back into image space to find which source pixels are visible, draws
	 * only those into a fresh buffer, adds the overlays and copies the buffer to the screen in one
	 * step. The overlay steps read loisImage, so a loaded bitmap is expected to come with a
	 * LoisImage.
	 */
	private void paint(GC gc) {
		if(logger.isTraceEnabled())logger.trace("paint(GC) - start");

		Rectangle clientRect = getClientArea ();
		if (sourceImage != null) {			
			// to improve performance we redraw only the exposed bounds (plus a small gap)
			Rectangle imageRect = SWT2Dutil.inverseTransformRect(transform, clientRect);
			// Records the visible image origin, one pixel back, for getImageBounds.
			imageX = Math.abs(imageRect.x) - 1;
			imageY = Math.abs(imageRect.y) - 1;

			// A two-pixel margin keeps source pixels that are cut by rounding at the view edge;
			// the intersection then trims the margin back to the image bounds.
			int gap = 2; 
			imageRect.x -= gap;			
			imageRect.y -= gap;
			imageRect.width += 2*gap;
			imageRect.height += 2*gap;
			Rectangle imageBound = sourceImage.getBounds();
			imageRect = imageRect.intersection(imageBound);
			// Mapping the clipped source rectangle forward gives where it lands on the canvas,
			// including the centring offset when the image is narrower than the view.
			Rectangle destRect = SWT2Dutil.transformRect(transform, imageRect);

			// draw into an off-screen image first to avoid flickering or ghosting.
			if (screenImage != null) screenImage.dispose();

			screenImage = new Image(getDisplay(), clientRect.width, clientRect.height);
			GC newGC = new GC(screenImage);
			newGC.setClipping(clientRect);
			newGC.drawImage(sourceImage,
							imageRect.x,
							imageRect.y, 
							imageRect.width, 
							imageRect.height, 
							destRect.x, 
							destRect.y,
							destRect.width,
							destRect.height);
			
			// Draw ROI and photometry selector
			if (loisImage.getRoi()!=null) {
				// getScaledRoi already returns canvas pixels, so the rectangle is drawn as is.
				newGC.setLineWidth(2);
				// change ROI color on how the image is being updated
				if (Imager.getInstance().guideOn)
					newGC.setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_GREEN));
				else
					newGC.setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_RED));
				
				
				newGC.drawRectangle(getScaledRoi());
			}
			
			// Aperture circle of the target radius, inner and outer sky radii as two more circles,
			// and a square box of side size, all centred on the target in canvas pixels.
			if (loisImage.getPhotometryTarget()!=null) {
				newGC.setLineWidth(1);
				if (Imager.getInstance().guideOn)
					newGC.setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_GREEN));
				else
					newGC.setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_RED));
				PhotometryTarget pt = getScaledPhotometryTarget();
				newGC.drawOval(pt.getX()-pt.getAnalysisParams().getRadius(),pt.getY()-pt.getAnalysisParams().getRadius(), pt.getAnalysisParams().getRadius()*2, pt.getAnalysisParams().getRadius()*2);
				newGC.drawOval(pt.getX()-Math.round(pt.getAnalysisParams().getSky_i()),pt.getY()-Math.round(pt.getAnalysisParams().getSky_i()), Math.round(pt.getAnalysisParams().getSky_i())*2, Math.round(pt.getAnalysisParams().getSky_i())*2);
				newGC.drawOval(pt.getX()-Math.round(pt.getAnalysisParams().getSky_o()),pt.getY()-Math.round(pt.getAnalysisParams().getSky_o()), Math.round(pt.getAnalysisParams().getSky_o())*2, Math.round(pt.getAnalysisParams().getSky_o())*2);
				newGC.drawRectangle(pt.getX()-pt.getAnalysisParams().getSize()/2,pt.getY()-pt.getAnalysisParams().getSize()/2, pt.getAnalysisParams().getSize(), pt.getAnalysisParams().getSize());				
			}
			
			// The counter, as frame/total, is drawn only when both numbers exist and guiding is
			// on.
			if (Imager.getInstance().getGuideFrameNumber()!=null && Imager.getInstance().getGuideTotalFrames()!=null) {
				if (Imager.getInstance().guideOn) {
					newGC.setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_MAGENTA));
					// The font is created on each paint, and the GC's font is reset to the default
					// before disposal so the GC never refers to a disposed font.
					Font font = new Font(newGC.getDevice(), "Times", 14, SWT.BOLD);
					newGC.setFont(font);
					StringBuilder sb = new StringBuilder();
					sb.append(Imager.getInstance().getGuideFrameNumber());
					sb.append("/");
					sb.append(Imager.getInstance().getGuideTotalFrames());
					newGC.drawString(sb.toString(), 10, 10, true);
					newGC.setFont(null);
					font.dispose();
				}
			}
			
			// The buffer GC is released before the buffer is drawn and before the next paint
			// disposes the buffer.
			newGC.dispose();
			gc.drawImage(screenImage, 0, 0);			
		} else {
			// With no image, the whole area is filled with the background colour, which
			// NO_BACKGROUND otherwise leaves unpainted, and both bars are disabled.
			gc.setClipping(clientRect);
			gc.fillRectangle(clientRect);
			initScrollBars();
		}

		if(logger.isTraceEnabled())logger.trace("paint(GC) - end");
	}
	
	/**
	 * Disables both bars and sends their selection events to the scroll methods, which turn a
	 * thumb position into a translation.
	 */
	private void initScrollBars() {
		if(logger.isTraceEnabled())logger.trace("initScrollBars() - start");

		ScrollBar horizontal = getHorizontalBar();
		horizontal.setEnabled(false);
		horizontal.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(logger.isTraceEnabled())logger.trace("widgetSelected(SelectionEvent) - start");
				scrollHorizontally((ScrollBar)event.widget);						
				if(logger.isTraceEnabled())logger.trace("widgetSelected(SelectionEvent) - end");
			}
		});
			
		ScrollBar vertical = getVerticalBar();
		vertical.setEnabled(false);
		vertical.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(logger.isTraceEnabled())logger.trace("widgetSelected(SelectionEvent) - start");
				scrollVertically((ScrollBar)event.widget);						
				if(logger.isTraceEnabled())logger.trace("widgetSelected(SelectionEvent) - end");
			}
		});
		if(logger.isTraceEnabled())logger.trace("initScrollBars() - end");
	}
	
	/**
	 * Sets the horizontal translation to minus the bar selection. Pre-concatenating a shift of
	 * (select - tx) replaces tx without touching the scale: with selection 150 and tx -100 the
	 * shift is -50, giving tx -150. syncScrollBars then clamps and repaints.
	 */
	private void scrollHorizontally(ScrollBar scrollBar) {
		if(logger.isTraceEnabled())logger.trace("scrollHorizontally(ScrollBar) - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("scrollHorizontally(ScrollBar) - end");
			return;
		}

		AffineTransform af = transform;
		double tx = af.getTranslateX();
		double select = - scrollBar.getSelection();
		af.preConcatenate(AffineTransform.getTranslateInstance(select - tx, 0));
		transform = af;
		syncScrollBars();
		if(logger.isTraceEnabled())logger.trace("scrollHorizontally(ScrollBar) - end");
	}
	
	/**
	 * Vertical counterpart of scrollHorizontally, acting on the y translation.
	 */
	private void scrollVertically(ScrollBar scrollBar) {
		if(logger.isTraceEnabled())logger.trace("scrollVertically(ScrollBar) - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("scrollVertically(ScrollBar) - end");
			return;
		}

		AffineTransform af = transform;
		double ty = af.getTranslateY();
		double select = - scrollBar.getSelection();
		af.preConcatenate(AffineTransform.getTranslateInstance(0, select - ty));
		transform = af;
		syncScrollBars();
		if(logger.isTraceEnabled())logger.trace("scrollVertically(ScrollBar) - end");
	}
	
	
	public Image getSourceImage() {
		if(logger.isTraceEnabled())logger.trace("getSourceImage() - start");
		if(logger.isTraceEnabled())logger.trace("getSourceImage() - end");
		return sourceImage;
	}
	
	/**
	 * Resets the image scale factor and 
	 * maximum, minimum, pageSize and incremental values for the receiver's scroll bars.	 
	 */
	public void syncScrollBars() {
		// Clamps the translation so that no gap shows beside an image larger than the view: a
		// 1000-pixel scaled width in an 800-pixel view allows tx from -200 to 0. An image that
		// fits is centred instead, so a 400-pixel width gives tx = 200. The transform is then
		// rebuilt from scale and translation only.
		if(logger.isTraceEnabled())logger.trace("syncScrollBars() - start");

		if (sourceImage == null) {
			redraw();
			if(logger.isTraceEnabled())logger.trace("syncScrollBars() - end");
			return;
		}
		
		AffineTransform af = transform;
		
		double sx = af.getScaleX();
		double sy = af.getScaleY();
		double tx = af.getTranslateX();
		double ty = af.getTranslateY();

		// A positive offset would show background to the left of or above an image larger than the
		// view.
		if (tx>0) tx = 0;
		if (ty>0) ty = 0;

		ScrollBar horizontal = getHorizontalBar();	
		horizontal.setIncrement(getClientArea().width / 100);
		horizontal.setPageIncrement(getClientArea().width);
		Rectangle imageBound = sourceImage.getBounds();		
		int cw = getClientArea().width;
		int ch = getClientArea().height;

		if (imageBound.width * sx > cw) {
 			// scaled image is wider than the canvas
			horizontal.setMaximum((int)(imageBound.width * sx));
			horizontal.setEnabled(true);
			// Maximum minus view width is the furthest the thumb can go, so the right edge never
			// moves inside the view.
			if ((int)-tx > horizontal.getMaximum() - cw) tx = -horizontal.getMaximum() + cw; 
		} else {
			// scaled image is narrower than the canvas
			horizontal.setEnabled(false);
			tx = (cw - imageBound.width * sx) / 2;
		}
		horizontal.setSelection((int)-tx);
		// A thumb equal to the view width makes the bar range match canvas pixels, so the
		// selection equals -tx.
		horizontal.setThumb(getClientArea().width); 

		ScrollBar vertical = getVerticalBar();		
		vertical.setIncrement(getClientArea().height / 100);
		vertical.setPageIncrement(getClientArea().height);

		if (imageBound.height * sy > ch) {
 			// scaled image is higher than the canvas
			vertical.setMaximum((int) (imageBound.height * sy));
			vertical.setEnabled(true);
			if ((int)-ty > vertical.getMaximum() - ch) ty = -vertical.getMaximum() + ch;
		} else {
			// scaled image is shorter than the canvas
			vertical.setEnabled(false);
			ty = (ch - imageBound.height * sy) / 2;
		}
		vertical.setSelection((int)-ty);
		vertical.setThumb(getClientArea().height); 
		
		// Scale first, then translate: canvas = image × s + t.
		af = AffineTransform.getScaleInstance(sx, sy);
		af.preConcatenate(AffineTransform.getTranslateInstance(tx, ty));
		transform = af;
		redraw();
		if(logger.isTraceEnabled())logger.trace("syncScrollBars() - end");
	}
	
	/**
	 * Loads the image to be displayed in the canvas.
	 *
	 * @param data the image data to display
	 */
	public Image loadImage(ImageData data) {
		// The zoom factor is read before showOriginal, which resets it to 1, and then reapplied
		// through zoom, so each reload keeps the user's zoom. zoom also reads centerOnROI, which
		// is cleared only afterwards.
		if(logger.isTraceEnabled())logger.trace("loadImage(ImageData) - start");

		if (sourceImage != null && !sourceImage.isDisposed()) {
			sourceImage.dispose();			
			sourceImage = null;
		}
		// data must not be null; SWT rejects a null ImageData here.
		sourceImage = new Image(getDisplay(), data);
		
		if (loisImage!=null) {
			//show always the image at the right zoom level and right scale method
			float z = loisImage.getZoomFactor();
			showOriginal();
			zoom(z);
		} else {
			showOriginal();
		}
		
		centerOnROI = false;
		if(logger.isTraceEnabled())logger.trace("loadImage(ImageData) - end");

		return sourceImage;
	}

	/**
	 * Requires a loaded bitmap, since sourceImage is dereferenced.
	 */
	public ImageData getImageData() {
		if(logger.isTraceEnabled())logger.trace("getImageData() - start");

		ImageData returnImageData = sourceImage.getImageData();
		if(logger.isTraceEnabled())logger.trace("getImageData() - end");
		return returnImageData;
	}

	/**
	 * Unlike loadImage, replaces the bitmap without resetting or reapplying zoom; the current
	 * transform is kept and only clamped again.
	 */
	public void setImageData(ImageData data) {
		if(logger.isTraceEnabled())logger.trace("setImageData(ImageData) - start");

		if (sourceImage != null) sourceImage.dispose ();
		if (data != null)  {
			sourceImage = new Image(getDisplay(), data);
		}
		syncScrollBars();
		if(logger.isTraceEnabled())logger.trace("setImageData(ImageData) - end");
	}

	/**
	 * The model is attached first so that loadImage reads its stored zoom factor.
	 */
	public void setLoisImageData(LoisImage loisImage) {
		if(logger.isTraceEnabled())logger.trace("setLoisImageData(LoisImage) - start");

		this.loisImage = loisImage;
		loadImage(loisImage.getScaledImage());
		if(logger.isTraceEnabled())logger.trace("setLoisImageData(LoisImage) - end");
	}
	
	/**
	 * Scales the image to fit the width and height of the canvas.
	 */
	public void fitCanvas() {
		// Takes the smaller of the two ratios so the whole image fits: a 1000×500 image in an
		// 800×600 view gives 0.8 and 1.2, so 0.8. Starting from a new identity transform makes the
		// scale absolute, and syncScrollBars then centres the result because it no longer exceeds
		// the view.
		if(logger.isTraceEnabled())logger.trace("fitCanvas() - start");

		if (sourceImage == null) {		
			if(logger.isTraceEnabled())logger.trace("fitCanvas() - end");
			return;
		}
		
		Rectangle imageBound = sourceImage.getBounds();
		Rectangle destRect = getClientArea();
		
		double sx = (double) destRect.width / (double) imageBound.width;
		double sy = (double) destRect.height /(double) imageBound.height;
		
		double s = Math.min(sx, sy);
		double dx = 0.5 * destRect.width;
		double dy = 0.5 * destRect.height;
		
		centerZoom(dx, dy, s, new AffineTransform());
		if (loisImage!=null) loisImage.setZoomFactor((float) s);

		if(logger.isTraceEnabled())logger.trace("fitCanvas() - end");
	}

	/**
	 * Displays the image at 100% of its size.
	 */
	public void showOriginal(){
		// The identity transform means one image pixel per canvas pixel, and the stored zoom
		// factor is reset to match.
		if(logger.isTraceEnabled())logger.trace("showOriginal() - start");

		if (sourceImage == null){
			if(logger.isTraceEnabled())logger.trace("showOriginal() - end");
			return;
		}
		transform = new AffineTransform(); //identity
		syncScrollBars();
		if (loisImage!=null) loisImage.setZoomFactor(1);
		
		if(logger.isTraceEnabled())logger.trace("showOriginal() - end");
	}
	
	/** 
	 * Scales the image about a point.
	 * @param dx	x ordinate of the Point to zoom about
	 * @param dy	y ordinate of the Point to zoom about
	 * @param scale	factor by which the image is scaled
	 * @param af	transform to apply the zoom to
	 */
	public void centerZoom(double dx, double dy, double scale, AffineTransform af) {
		// Translate by minus the point, scale, then translate back, so the canvas point (dx, dy)
		// stays fixed: with dx 400 and scale 1.1, canvas x 400 stays 400 and x 500 becomes 510.
		// The scale multiplies whatever af holds, the caller's af becomes the canvas transform,
		// and the stored zoom factor is left to the caller.
		if(logger.isTraceEnabled())logger.debug("centerZoom(double, double, double, AffineTransform) - start");

		af.preConcatenate(AffineTransform.getTranslateInstance(-dx, -dy));
		af.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
		af.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
		transform = af;
		syncScrollBars(); 
		if(logger.isTraceEnabled())logger.trace("centerZoom(double, double, double, AffineTransform) - end");
	}
	
	/**
	 * Like centerZoom but without the translation back, so (dx, dy) ends at the origin before
	 * syncScrollBars clamps. zoom passes a dx that already subtracts half the view divided by z,
	 * so from identity the ROI centre lands at the view centre.
	 */
	public void recenterZoom(double dx, double dy, double scale, AffineTransform af) {
		af.preConcatenate(AffineTransform.getTranslateInstance(-dx, -dy));
		af.preConcatenate(AffineTransform.getScaleInstance(scale, scale));
		transform = af;
		syncScrollBars(); 
	}
	
	/**
	 * Applies z to the current transform, which loadImage has just reset to identity, so there z
	 * acts as the absolute scale; on any other transform it multiplies. Needs a LoisImage, whose
	 * zoom factor is set to z.
	 */
	public void zoom(float z) {
		if(logger.isTraceEnabled())logger.trace("zoom() - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("zoom() - end");
			return;
		}
		
		Rectangle rect;
		double dx, dy;
		
		rect = getClientArea();
		
		int w=rect.width;
		int h=rect.height;
		dx = w/2.;
		dy = h/2.;
				
		if (centerOnROI) {
			rect = loisImage.getRoi();	
			// The offset puts the ROI centre at the canvas centre after scaling by z. For
			// example, ROI x 100, width 50, canvas width 800 and zoom 1 give dx = 125 - 400 = -275.
			dx = rect.x+rect.width/2.-w/(2.*z);
			dy = rect.y+rect.height/2.-h/(2.*z);
			recenterZoom(dx, dy, z, transform);
		} else {
			centerZoom(dx, dy, z, transform);
		}

		loisImage.setZoomFactor(z);	
		if(logger.isTraceEnabled())logger.trace("zoom() - end");
	}
	
	/*
	 * Zooms in by ZOOMIN_RATE
	 */
	public void zoomIn() {
		// Scales by 1.1 about the view centre and multiplies the stored zoom factor by the same
		// rate, keeping it equal to the transform scale that the coordinate helpers assume.
		if(logger.isTraceEnabled())logger.trace("zoomIn() - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("zoomIn() - end");
			return;
		}
		
		Rectangle rect;
		double dx, dy;
		
		rect = getClientArea();
		
		int w=rect.width;
		int h=rect.height;
		dx = w/2.;
		dy = h/2.;
		
		centerZoom(dx, dy, ZOOMIN_RATE, transform);
		
		loisImage.setZoomFactor(loisImage.getZoomFactor()*ZOOMIN_RATE);
		if(logger.isTraceEnabled())logger.trace("zoomIn() - end");
	}

	/*
	 * Zooms out by ZOOMOUT_RATE
	 */
	public void zoomOut() {
		// Same as zoomIn with the 0.9 rate.
		if(logger.isTraceEnabled())logger.trace("zoomOut() - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("zoomOut() - end");
			return;
		}

		Rectangle rect;
		double dx, dy;
		
		rect = getClientArea();
		
		int w=rect.width;
		int h=rect.height;
		dx = w/2.;
		dy = h/2.;
		
		centerZoom(dx, dy, ZOOMOUT_RATE, transform);
		
		loisImage.setZoomFactor(loisImage.getZoomFactor()*ZOOMOUT_RATE);		
		if(logger.isTraceEnabled())logger.trace("zoomOut() - end");
	}
		
	/**
	 * The switch only logs. The work is storing the scale type on the model, rescaling its pixel
	 * data and reloading, which keeps the current zoom.
	 */
	public void scale(ScaleType option) {
		if(logger.isTraceEnabled())logger.trace("scale(int) - start");

		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("scale(int) - end");
			return;
		}

		switch (option) {
		
			case LINEAR:  {
				if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_LINEAR");
				break;
			}
			case LOG: {
		    	if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_LOG");
		    	break;
			}
			case SQUARE_ROOT: {
				if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_SQUARE_ROOT");
				break;
			}
			case SQUARE: {
				if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_SQUARE");
				break;
			}
			case HIST_EQ: {
				if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_HISTOGRAM_EQUALIZATION");
				break;
			}
			case ASINH: {
				if(logger.isTraceEnabled())logger.trace("scale(int) - SCALE_ASINH");
				break;
			}
			default: {
				if(logger.isTraceEnabled())logger.trace("scale(int) - Invalid Scale Option.");
			}
		}

		loisImage.setScaleMethod(option);	
		loisImage.rescale();
		loadImage(loisImage.getScaledImage());	
		if(logger.isTraceEnabled())logger.trace("scale(int) - end");
	}		
	
	public AffineTransform getAffineTransform() {
		if(logger.isTraceEnabled())logger.trace("getAffineTransform() - start");
		if(logger.isTraceEnabled())logger.trace("getAffineTransform() - end");
		return transform;
	}		
	
	/**
	 * Picks display limits: 0 from zscale, 1 from the histogram minimum and maximum, 2 from the
	 * histogram dialog, and any other value keeps the user limits. The mode is stored even with no
	 * bitmap loaded. On cancel it returns false but still applies the user limits and reloads. If
	 * the dialog text fails to parse, any value already parsed stays, the error is logged and true
	 * is returned.
	 */
	public boolean scaleParamsMode(int option) {
		if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - start");
		
		boolean result = true;
		
		loisImage.setScaleParamsMode(option);
		// Defaults used by the unknown-option and cancel paths, and for any value whose parse
		// fails.
		float min = loisImage.getUserMin(), max = loisImage.getUserMax();
		int [] res;
		
		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - end");
			return false;
		}
		
		switch (option) {
		
			case 0:{
				if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - ZSCALE parameters");
				// zscale returns the lower and upper limits as ints at indices 0 and 1.
				res = ScaleUtilities.zscale(loisImage);
				min = (float)res[0];
				max = (float)res[1];				
				break;
			}
			case 1: {
				if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - MIN-MAX of the data");
				min = loisImage.getHist().getMin();
				max = loisImage.getHist().getMax();				
				break;
			}
			case 2: {
				if(logger.isTraceEnabled())logger.debug("scaleParamsMode(int) - USER DEFINED - Displaying histogram");
				
				HistogramDialog dia = new HistogramDialog(getDisplay().getActiveShell(), loisImage);
				if (dia.open()==HistogramDialog.OK) {
					if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - Input: " + dia.minH + ", " + dia.maxH);
					try {
						min = Float.parseFloat(dia.minH);
						max = Float.parseFloat(dia.maxH);
					} catch (NumberFormatException e) {
						logger.error("scaleParamsMode(int)", e);
					}				
				} else {
					if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - Action cancelled");
					result = false;
				}
				
				break;
			}
			default: {
				if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - Invalid Scale Option.");
			}
		}
		
		if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - min,max:" + min + ", " + max);
		loisImage.setScaleParams(min,max);
		loadImage(loisImage.getScaledImage());
		if(logger.isTraceEnabled())logger.trace("scaleParamsMode(int) - end");
		return result;
	}
	
	/**
	 * option indexes ColorMap.rgbList; the index is stored so that invertColorMap and
	 * resetColorMap can find the base palette again.
	 */
	public void changeColorMap(int option) {
		if(logger.isTraceEnabled())logger.trace("changeColorMap(int) - start");
		
		PaletteData palette = null;
		
		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("changeColorMap(int) - end");
			return;
		}
		palette = new PaletteData(ColorMap.rgbList.get(option));

		loisImage.setColorMapIndex(option);	
		loisImage.setPalette(palette);
		loisImage.rescale();
		loadImage(loisImage.getScaledImage());
		if(logger.isTraceEnabled())logger.trace("changeColorMap(int) - end");
	}
	
	/**
	 * inverts the current colormap
	 */
	public void invertColorMap() {
		if(logger.isTraceEnabled())logger.trace("invertColorMap() - start");
		
		PaletteData palette = null;
		
		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("invertColorMap() - end");
			return;
		}
		
		// Cloning the array leaves the shared palette in ColorMap unchanged, since entries are
		// replaced in the copy rather than altered.
		RGB[] rgb= ColorMap.rgbList.get(loisImage.getColorMapIndex()).clone();
		
		for (int i=0; i<rgb.length; i++) {
			// Hue and saturation are kept and brightness is mirrored, so 0.2 becomes 0.8. The
			// stored index is unchanged, so resetColorMap brings back the uninverted map.
			rgb[i] = new RGB(rgb[i].getHSB()[0],rgb[i].getHSB()[1],1-rgb[i].getHSB()[2]);
		}
		
		palette = new PaletteData(rgb);

		loisImage.setPalette(palette);
		loisImage.rescale();
		loadImage(loisImage.getScaledImage());
		if(logger.isTraceEnabled())logger.trace("invertColorMap() - end");
	}
	
	/**
	 * Rebuilds the palette from the stored index, which undoes invertColorMap.
	 */
	public void resetColorMap() {		
		if(logger.isTraceEnabled())logger.trace("resetColorMap() - start");
		
		PaletteData palette = null;
		
		if (sourceImage == null) {
			if(logger.isTraceEnabled())logger.trace("resetColorMap() - end");
			return;
		}
		
		RGB[] rgb= ColorMap.rgbList.get(loisImage.getColorMapIndex());
		
		palette = new PaletteData(rgb);

		loisImage.setPalette(palette);
		loisImage.rescale();
		loadImage(loisImage.getScaledImage());
		if(logger.isTraceEnabled())logger.trace("resetColorMap() - end");
	}

	public LoisImage getLoisImage() {
		if(logger.isTraceEnabled())logger.trace("getLoisImage() - start");
		if(logger.isTraceEnabled())logger.trace("getLoisImage() - end");
		return loisImage;
	}

	/**
	 * Unlike setLoisImageData, only replaces the model; nothing is reloaded or redrawn.
	 */
	public void setLoisImage(LoisImage loisImage) {
		if(logger.isTraceEnabled())logger.trace("setLoisImage(LoisImage) - start");
		this.loisImage = loisImage;
		if(logger.isTraceEnabled())logger.trace("setLoisImage(LoisImage) - end");
	}
	
	/**
	 * Built from imageX and imageY as the last paint left them, with y moved down by the image
	 * height minus one. Requires a loaded bitmap.
	 */
	public Rectangle getImageBounds() {
		Rectangle source = sourceImage.getBounds();
		int x = imageX;
		int y = imageY + source.height - 1;
		int width = source.width + 1;
		int height = source.height - 1;
		return new Rectangle(x,y,width,height);
	}
	
	/**
	 * Converts a canvas rectangle to image pixels: subtract the centring margin ix, which is
	 * non-zero only when the scaled image is narrower than the view, add the scroll selection,
	 * divide by zoom, then clamp to the image. View 800 and image 400 at zoom 1 give ix 200, so
	 * canvas x 250 maps to x0 50. At zoom 2 on a 1000-wide image, selection 300 and x 100 give x0
	 * 200.
	 */
	private Rectangle getDefiningBounds(int x, int y, int width, int height) {
		Rectangle canvasBounds = getClientArea();
		
		int imageWidthScaled = Math.round(loisImage.getWidth()*loisImage.getZoomFactor());
		int imageHeightScaled = Math.round(loisImage.getHeight()*loisImage.getZoomFactor());
		
		int ix = Math.max((canvasBounds.width - imageWidthScaled) / 2, 0); 
		int iy = Math.max((canvasBounds.height - imageHeightScaled) / 2, 0);
		
		int x0 = Math.round(Math.max(0, (x - ix + getHorizontalBar().getSelection()) / loisImage.getZoomFactor()));
		int y0 = Math.round(Math.max(0, (y - iy + getVerticalBar().getSelection()) / loisImage.getZoomFactor()));
		int x1 = Math.round(Math.min(loisImage.getWidth(), (x + width - ix  + getHorizontalBar().getSelection()) / loisImage.getZoomFactor()));
		int y1 = Math.round(Math.min(loisImage.getHeight(), (y + height - iy + getVerticalBar().getSelection()) / loisImage.getZoomFactor()));
		
		int rWidth = x1 - x0;
		int rHeight = y1 - y0;
		
		Rectangle r = new Rectangle(x0, y0,  rWidth,  rHeight);
			
		if (logger.isInfoEnabled())	logger.info("getDefiningBounds(int x=" + x + ", int y=" + y + ", int width=" + width + ", int height=" + height + ") - " +  r.toString());
	
		return r;
	}

	/**
	 * Clamps a square of side size image pixels around canvas point (x, y), then centres the
	 * result on the pixel from Imager's getImagePixelInfo. The side becomes twice the shortest
	 * distance from that pixel to the clamped edges: if the point maps to pixel 10, with size 50
	 * at zoom 1 the edges clamp to 0 and 35, so the side is min(25, 10) × 2 = 20.
	 */
	private Rectangle getDefiningBounds(int x, int y, int size) {
		Rectangle canvasBounds = getClientArea();
		
		float imageWidthScaled = Math.round(loisImage.getWidth()*loisImage.getZoomFactor());
		float imageHeightScaled = Math.round(loisImage.getHeight()*loisImage.getZoomFactor());
		
		float ix = Math.max((canvasBounds.width - imageWidthScaled) / 2, 0); 
		float iy = Math.max((canvasBounds.height - imageHeightScaled) / 2, 0);
		
		int x0 = Math.round(Math.max(0, (x - size*loisImage.getZoomFactor()/2 - ix + getHorizontalBar().getSelection()) / loisImage.getZoomFactor()));
		int y0 = Math.round(Math.max(0, (y - size*loisImage.getZoomFactor()/2 - iy + getVerticalBar().getSelection()) / loisImage.getZoomFactor()));
		int x1 = Math.round(Math.min(loisImage.getWidth(), (x + size*loisImage.getZoomFactor()/2 - ix + getHorizontalBar().getSelection()) / loisImage.getZoomFactor()));
		int y1 = Math.round(Math.min(loisImage.getHeight(), (y + size*loisImage.getZoomFactor()/2 - iy + getVerticalBar().getSelection()) / loisImage.getZoomFactor()));

		int rWidth = Math.round(Math.min(x1 - Imager.getInstance().getImagePixelInfo().getX(), Imager.getInstance().getImagePixelInfo().getX() - x0)*2);
		int rHeight = Math.round(Math.min(y1 - Imager.getInstance().getImagePixelInfo().getY(), Imager.getInstance().getImagePixelInfo().getY() - y0)*2);
		
		// The smaller of the two spans keeps the region square.
		int width = Math.min(rWidth, rHeight);
		
		return new Rectangle(Imager.getInstance().getImagePixelInfo().getX() - width/2, Imager.getInstance().getImagePixelInfo().getY() - width/2,  width,  width);
	}
	
	/**
	 * For a square, width and height are averaged and the origin moved left or up to keep the
	 * square inside the image: width 40 and height 60 give 50, and x0 80 in a 100-wide image
	 * becomes 50. centerOnROI is set before the reload so that loadImage zooms around the new ROI.
	 */
	public void defineRoi(Rectangle r, boolean squareShape) {

		Rectangle deltaR = getDefiningBounds(r.x, r.y, r.width, r.height);
		int x0 = deltaR.x;
		int y0 = deltaR.y;
		int x1 = deltaR.x + deltaR.width;
		int y1 = deltaR.y + deltaR.height;

		if (logger.isInfoEnabled())	logger.info("defineRoi(Rectangle r=" + r + ", boolean squareShape=" + squareShape + ") - x0,y0,x1,y1: " + deltaR.x + ", " + deltaR.y + ", " + x1 + ", " + y1);
		int width = deltaR.width;
		int height = deltaR.height;

		if (squareShape) {
			width = (width + height)/2;
			height = width;
			x0 = Math.min(x0, loisImage.getWidth() - width);
			y0 = Math.min(y0, loisImage.getHeight() - height);
		}
		
		Rectangle roi = new Rectangle(x0, y0, width, height);
		
		centerOnROI=true;

		loisImage.setRoi(roi);
		loadImage(loisImage.getScaledImage());
	}
	
	/**
	 * Square ROI around a point; the next load likewise centres on it.
	 */
	public void defineRoi(int x, int y, int size) {

		Rectangle roi = getDefiningBounds(x, y, size);
		
		centerOnROI=true;

		loisImage.setRoi(roi);
		loadImage(loisImage.getScaledImage());
	}

	/**
	 * Inverse of getDefiningBounds: image pixels times zoom, plus the shift, give the canvas
	 * rectangle to draw, with casts truncating toward zero.
	 */
	private Rectangle getScaledRoi() {
		int[] scaleFactorShift = getScaleFactorShift();
		return new Rectangle((int)(loisImage.getRoi().x * loisImage.getZoomFactor())+scaleFactorShift[0], (int)(loisImage.getRoi().y * loisImage.getZoomFactor())+scaleFactorShift[1], (int)(loisImage.getRoi().width * loisImage.getZoomFactor()), (int)(loisImage.getRoi().height * loisImage.getZoomFactor()));
	}

	/**
	 * Offset from the image origin to the canvas: the centring margin when the image is narrower
	 * than the view, minus the scroll position. View 800 with a scaled width of 400 gives 200; a
	 * scaled width of 2000 with selection 300 gives -300.
	 */
	private int[] getScaleFactorShift() {
		Rectangle canvasBounds = getClientArea();
		
		int imageWidthScaled = Math.round(loisImage.getWidth()*loisImage.getZoomFactor());
		int imageHeightScaled = Math.round(loisImage.getHeight()*loisImage.getZoomFactor());

		int ix = Math.max((canvasBounds.width - imageWidthScaled) / 2, 0) - getHorizontalBar().getSelection(); 
		int iy = Math.max((canvasBounds.height - imageHeightScaled) / 2, 0) - getVerticalBar().getSelection();
		
		return new int[]{ix, iy};
		
	}
	
	/**
	 * Stores the target and reloads so that the overlay gets painted.
	 */
	public void definePhotometryTarget(PhotometryTarget pt) {
		loisImage.setPhotometryTarget(pt);
		loadImage(loisImage.getScaledImage());
	}
	
	/**
	 * Only stores the target; no reload or repaint follows.
	 */
	public void defineFocusTarget(FocusTarget ft) {
		loisImage.setFocusTarget(ft);
	}
	
	/**
	 * Builds a drawing-only copy in canvas pixels: position and radii are scaled by zoom and
	 * shifted like the ROI. Gain 1 and realTime false are fixed values, since paint reads only
	 * position, radii and size.
	 */
	private PhotometryTarget getScaledPhotometryTarget() {
		int[] scaleFactorShift = getScaleFactorShift();
		PhotAnalysisParams params = new PhotAnalysisParams.Builder()
			.withSize((int)(loisImage.getPhotometryTarget().getAnalysisParams().getSize() * loisImage.getZoomFactor()))
			.withGain(1)
			.withRadius((int)(loisImage.getPhotometryTarget().getAnalysisParams().getRadius() * loisImage.getZoomFactor()))
			.withSky_i((int)(loisImage.getPhotometryTarget().getAnalysisParams().getSky_i() * loisImage.getZoomFactor()))
			.withSky_o((int)(loisImage.getPhotometryTarget().getAnalysisParams().getSky_o() * loisImage.getZoomFactor()))
			.build();
		PhotometryTarget pt = new PhotometryTarget.Builder()
			.withX((int)(loisImage.getPhotometryTarget().getX() * loisImage.getZoomFactor())+scaleFactorShift[0])
			.withY((int)(loisImage.getPhotometryTarget().getY() * loisImage.getZoomFactor())+scaleFactorShift[1])
			.withAnalysisParams(params)
			.withRealTime(false)
			.build();
		return pt;				
	}
}
