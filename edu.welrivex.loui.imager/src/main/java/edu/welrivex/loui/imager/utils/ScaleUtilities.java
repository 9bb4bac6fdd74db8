package edu.welrivex.loui.imager.utils;

import edu.welrivex.loui.imager.model.Histogram;
import edu.welrivex.loui.imager.model.LoisImage;
import edu.welrivex.loui.imager.model.ScaleType;

import java.util.Arrays;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class ScaleUtilities {

	private static final Logger logger = Logger.getLogger(ScaleUtilities.class);
	
	/**
	 * Inverse hyperbolic sine: arcsinh(0) = 0, it is close to val for small |val| and grows like
	 * ln(2 * val) for large val. This gives the ASINH scale a linear response near zero and a
	 * logarithmic one further out.
	 */
	public static double arcsinh(double val) {
		return Math.log(val + Math.sqrt(1 + val * val));
	}
	
	/**
	 * Scales the given image data from a wider scale to the byte-size 0-255 scale
	 * 
	 * @param scaleType type of scale to use
	 * @param data raw data of the image to scale
	 * @param hist histogram of the image (used depending on scale type)
	 * @param width image width
	 * @param height image height
	 * @param bZero bZero value for scaling
	 * @param bScale bScale value for scaling
	 * @param min minimum value for non-linear scale types
	 * @param max maximum value for non-linear scale types
	 * @param sigma sigma for arcsinh scale
	 * @return scaled data
	 */
	public static int[][] scaleToByte(ScaleType scaleType, char[][] data,
			Histogram hist,
			int width, int height,
			float bZero, float bScale,
			float min, float max,
			float sigma) {
		if (logger.isTraceEnabled()) {	
			logger.trace("scaleToByte(int scaleType="
					+ scaleType + ", char[][] data="
					+ data + ", Histogram hist="
					+ hist + ", int width="
					+ width + ", int height="
					+ height + ", float bZero="
					+ bZero + ", float bScale="
					+ bScale + ", float min="
					+ min + ", float max="
					+ max + ", float sigma="
					+ sigma + ") - start");
		}


		long startTime = System.currentTimeMillis();

		// Indexed [x][y] like data, so data must have at least width columns of height entries
		// each.
		int[][] result = new int[width][height];
		// starting scale value
		float nBins = (float)(Math.pow(2,8)-1);

		// Adding offset to bScale * raw gives the physical value minus min, which makes min the
		// zero point of every scale.
		float offset = bZero - min;
		float log10 = (float) Math.log(10);
		float[] scaleFactor = new float[6];
		// (linear)
		scaleFactor[0] = nBins / (max - min);
		// (log)
		scaleFactor[1] = nBins / (float) (Math.log(nBins) / log10);
		// (sqrt)
		scaleFactor[2] = nBins / (float) Math.sqrt(max -min);
		// (squared)
		scaleFactor[3] = nBins / (float) Math.pow(max - min,2);
		// (histeq)
		scaleFactor[4] = nBins / (max - min);
		//(asinh)
		scaleFactor[5] = nBins / (float)arcsinh((max - min)/sigma);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float val = offset + bScale * data[x][y];
				// Clamping to 0..max-min keeps the scale types near 0..255. Example: min = 100,
				// max = 1100, bZero = 0, bScale = 1, raw = 600 gives val = 500, and LINEAR gives
				// 500 * 255 / 1000 = 127.
				val = Math.max(0, Math.min(val, max - min));
				switch (scaleType) {
				case LINEAR :
					result[x][y] = (int)(val * scaleFactor[0]);
					break;
				case LOG :
					// since log(0) is undefined, handle the special case
					result[x][y] = val <= 0 ? 0 : (int)((Math.log(val * scaleFactor[0] + 1) / log10) * scaleFactor[1]);
					break;
				case SQUARE_ROOT :
					result[x][y] = (int)(Math.sqrt(val) * scaleFactor[2]);
					break;
				case SQUARE :
					result[x][y] = (int)(val * val * scaleFactor[3]);
					break;
				case HIST_EQ :
					// val is already clamped to 0..max-min before the int cast is passed to the
					// histogram.
					result[x][y] = (int)((hist.getEqualizedValue((int)val)) * scaleFactor[4]);
					break;
				case ASINH :
					result[x][y] = (int)(arcsinh(val/sigma) * scaleFactor[5]);
					break;
				default :
					break;
				}
				// HIST_EQ passes 255 where the histogram spans more than min..max: the top is kept
				// at 255 rather than wrapped to dark.
				result[x][y] = Math.min(result[x][y], (int) nBins);
			}
		}
		long endTime = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("scaleToByte(int[][], Histogram, int, int, float, float, float, float, float) - scale took "
					+ (endTime - startTime) + " ms");
		}
		return result;
	}

	
	/**
	 * Calculates the min and max values of the given data,
	 * and constructs a Histogram object from it
	 * 
	 * @param data image data to describe
	 * @param bZero image data bZero value
	 * @param bScale image data bScale value
	 * @return histogram of data
	 */
	public static Histogram computeHistogram(char[][] data, float bZero, float bScale) {
		if (logger.isTraceEnabled()) {
			logger.trace("computeHistogram(int[][], float, float) - start");
		}

		// initialize min/max appropriately
		float min = Float.MAX_VALUE;
		// -Float.MAX_VALUE is the most negative float; Float.MIN_VALUE would be the smallest
		// positive one. With empty data, min and max keep these starting values.
		float max = -Float.MAX_VALUE;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				// Physical value of the raw sample, the same formula that scaleToByte uses.
				float val = bZero + bScale * data[i][j];
				max = val > max ? val : max;
				min = val < min ? val : min;
			}
		}
		Histogram returnHistogram = computeHistogram(data, bZero, bScale, min, max);
		if (logger.isTraceEnabled()) {
			logger.trace("computeHistogram(int[][], float, float) - end");
		}
		return returnHistogram;
	}

	/**
	 * Constructs a Histogram object from the given data and the given min and max
	 * 
	 * @param data image data to describe
	 * @param bZero image data bZero value
	 * @param bScale image data bScale value
	 * @param min minimum value for the data
	 * @param max maximum value for the data
	 * @return histogram of data
	 */
	public static Histogram computeHistogram(char[][] data,
			float bZero, float bScale, float min, float max) {
		if (logger.isTraceEnabled()) {
			logger.trace("computeHistogram(int[][], float, float, float, float) - start");
		}

		// 65535 is the top of the 16-bit range, so counts holds 65536 bins.
		double nBins = (Math.pow(2,16) - 1);
		int totalCount = 0;
		int[] counts = new int[(int)(nBins+1)];
		Arrays.fill(counts, 0);
		double offset = bZero - min;
		// scale factor
		double linearScaleFactor = nBins / (max - min);
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {

				double val = offset + (double) bScale * data[i][j];
				val = Math.max(0, Math.min(val, max - min));

				totalCount++;
				// val * linearScaleFactor is at most exactly 65535, so values at max land in the
				// last bin.
				counts[(int) (val * linearScaleFactor)]++;
			}
		}
		Histogram returnHistogram = new Histogram(min, max, totalCount, counts);
		if (logger.isTraceEnabled()) {
			logger.trace("computeHistogram(int[][], float, float, float, float) - end");
		}
		return returnHistogram;
	}
	
	/**
	 * Scales the given image data using the given specified scaling type and
	 * min/max values
	 * 
	 * @param scaleType type of scaling to perform
	 * @param rawImage raw image data
	 * @param bzero image data bZero value
	 * @param bscale image data bScale value
	 * @param width image width
	 * @param height image height
	 * @param hist histogram of the image data
	 * @param min minimum value for the scale
	 * @param max maximum value for the scale
	 * @param palette palette to use for the returned array
	 * @return scaled image data
	 */
	public static ImageData createScaledImages(ScaleType scaleType, char[][] rawImage, float bzero, float bscale,
			int width, int height, Histogram hist, float min, float max, PaletteData palette) {
		
		if (logger.isTraceEnabled()) {
			logger.debug("createScaledImages(int[][], float, float, int, int, Histogram, float, float, PaletteData) - start");
		}
		
		// Only the ASINH scale uses the sigma estimated from the histogram.
		int[][] scaledData = scaleToByte(scaleType, rawImage, hist, width, height,
				bzero, bscale, min, max, hist.estimateSigma());

		// create an 8-bit image data
		ImageData result = new ImageData(width, height, 8, palette);
		// no transparent pixel
		result.transparentPixel = -1;
		// write all of the scaled data into the image
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				result.setPixel(x, y, scaledData[x][y]);
			}
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("createScaledImages(int[][], float, float, int, int, Histogram, float, float, PaletteData) - end");
		}
		return result;
	}
	
	/**
	 * Scales the given image data using the given specified scaling type and
	 * min/max values of the given histogram
	 * 
	 * @param scaleType type of scaling to perform
	 * @param rawImage raw image data
	 * @param bzero image data bZero value
	 * @param bscale image data bScale value
	 * @param width image width
	 * @param height image height
	 * @param hist histogram of the image data
	 * @param palette palette to use for the returned array
	 * @return scaled image data
	 */
	public static ImageData createScaledImages(ScaleType scaleType, char[][] rawImage, float bzero, float bscale,
			int width, int height, Histogram hist, PaletteData palette) {
		
		if (logger.isTraceEnabled()) {
			logger.trace("createScaledImages(int scaleType=" + scaleType
					+ ", char[][] rawImage=" + rawImage
					+ ", float bzero=" + bzero
					+ ", float bscale=" + bscale
					+ ", int width=" + width
					+ ", int height=" + height
					+ ", Histogram hist=" + hist
					+ ", PaletteData palette=" + palette + ") - start");
		}
		
		ImageData returnImageData = createScaledImages(scaleType, rawImage, bzero, bscale, width, height, hist, hist.getMin(), hist.getMax(), palette);
		if (logger.isTraceEnabled()) {
			logger.trace("createScaledImages(int, char[][], float, float, int, int, Histogram, PaletteData) - end - return value="
					+ returnImageData);
		}
		return returnImageData;
	}
	

	/**
	 * Implementation of limit-finding part of zscale.
	 * 
	 * @param img input image data
	 * @return an array with zMin and zMax in indices 0 and 1 respectively
	 */
	public static int[] zscale(LoisImage img) {
		if (logger.isTraceEnabled()) {
			logger.trace("zscale(LoisImage) - start");
		}
		
		/**
		 *  ZSC_NSAMPLE -- Maximum number of pixels to be sampled.  The actual
		 *  number used is determined by the requested grid spacing for the
		 *  sampling grid. 
		 */
		int nsamples = 1000;
		
		/**
		 * ZSC_CONTRAST -- The default contrast to be applied. 
		 */
		float contrast = 0.25f;
		
		/** sample the input image */
		int[] samples = zscSample(img.getRawImage(), nsamples);
		// the number of samples in the results array
		int npix = samples.length;
		
		// sort the samples
		Arrays.sort(samples);
		
		// The samples are sorted, so the first and last entries are the sample extremes; at least
		// one sample is required.
		int zmin = samples[0];	
		int zmax = samples[npix-1];
		
		// For even npix the median averages the entries at centerPixel and centerPixel + 1.
		// Example: with npix = 4 it averages samples[1] and samples[2], and the int cast truncates
		// the mean.
		int centerPixel = (npix - 1) / 2;
		int median = 0;
		if (npix % 2 == 1) {
			median = samples[centerPixel];
		} else {
			median = (int)(0.5 * (samples[centerPixel] + samples[centerPixel + 1]));
		}
		
		/**
		 * this is the minimum number of valid pixels for
		 * a line fit to the samples. If the number of pixels
		 * is less than this, the zscale low and high values are set
		 * to the minimum and maximum pixels in the sample respectively
		 */
		// ZSC_MINPIX 5
		int minpix = Math.max(5, (int)(npix * 0.5f));
		
		/**
		 *  variables returned by zscFitLine:
		 * int ngoodpix
		 * double zstart, zslope
		 */
		double[] result = new double[3];
		/**
		 * maximum number of iterations in line-fit, passed to 
		 * zscFitline()
		 */
		result = zscFitLine(samples, npix, minpix, 3f, 3);
		
		double zslope = result[2];
		int ngoodpix = (int)result[0];
		
		int[] res = new int[2];
		
		if (ngoodpix < minpix) {
			res[0] = zmin;
			res[1] = zmax;
		} else {
			// Dividing by a contrast of 0.25 quadruples the slope, which widens the display range.
			if (contrast > 0.) zslope = zslope / contrast;
			
			// Both limits are kept within the sample extremes.
			res[0] = Math.max(zmin, median - (int)((centerPixel - 1)*zslope));	
			res[1] = Math.min(zmax, median + (int)((npix - centerPixel)*zslope));
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("zscale(LoisImage) - end");
		}
		return res;
	}

	/**
	 * Sample the image:
	 * 	evenly in the y dimension
	 *  evenly within each line
	 *  with spacing based on image size and number of points requested
	 *  
	 * @param image input image data
	 * @param maxpix max number of points requested
	 * @return samples of the image in an array
	 */
	private static int[] zscSample(char[][] image, int maxpix) {
		if (logger.isTraceEnabled()) {
			logger.trace("zscSample(int[][], int) - start");
		}

		int[] result;

		// get the size of the image
		int nx = image.length;
		// image[0] is read here, so the image needs at least one column.
		int ny = image[0].length;

		// compute the sampling step
		int stride = (int)Math.max(1.0, Math.sqrt((nx - 1) * (ny - 1) / (double)maxpix));


		// number of pixels to be sampled
		// RESULTS ASSUME INTEGER TRUNCATION!!!
		int dim = ny * nx / stride;
		int[] sample = new int[dim];

		// sample the image
		int count = 0;
		// The last row and last column are never sampled. In the 1001 x 1001 example each loop
		// visits 33 positions (0..992), giving 1089 samples, and dim = 32322.
		for (int i = 0; i < image.length - 1; i+=stride) {
			for (int j = 0; j < image[0].length - 1; j+=stride) {
				sample[count++] = image[i][j];
			}
		}

		// truncate the rest of the array if there appear to be extra pixels
		if (count > maxpix) {
			result = new int[maxpix];
			System.arraycopy(sample, 0, result, 0, maxpix);
		} else {
			result = Arrays.copyOf(sample, count);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("zscSample(int[][], int) - end");
		}

		return result;
	}

	/**
	 * Fit the sample points to a straight line by least squares.
	 * After each fit, reject the points whose deviation from the line exceeds
	 * krej times the rms error; iterate until the limiting number of iterations
	 * is reached (maxIterations) or fewer than minpix good points remain.
	 * 
	 * @param samples set of samples on which to perform the line-fit
	 * @param npix number of elements from samples to include in the fit
	 * @param minpix lower limit in pixel space for accepting the fit
	 * @param krej 1D rejection threshold (given as a positive number)
	 * @param maxIterations maximum number of iterations for fit loop
	 * @return fit containing ngoodpix, zstart, and zslope
	 */
	private static double[] zscFitLine (
			int[] samples, int npix,
			int minpix, float krej,
			int maxIterations) {

		if (logger.isTraceEnabled()) {
			logger.trace("zscFitLine(int[], int, int, float, int) - start");
		}
		
		// The x coordinate is the sample's rank in sorted order, so the fit is value against rank.
		double[] xfit = dindgen(npix);

		// zero out the starting vars
		double zstart = 0;
		double zslope = 0;
		
		int ngoodpix = npix;
		// Starting above npix lets the loop condition accept the first pass.
		int lastNgoodpix = npix + 1;
		int niter = 0;
		
		int badpix[] = new int[npix];
		
		// The loop stops after maxIterations passes or when fewer than minpix good points remain.
		for(	
			;niter < maxIterations
			&& ngoodpix < lastNgoodpix
			&& ngoodpix >= minpix
			; niter++) {
			
			SimpleRegression regression = new SimpleRegression();
			for (int i = 0; i < npix; i++) {
				if (badpix[i] == 0) {
					regression.addData(xfit[i], samples[i]);
				}
			}
			zstart = regression.getIntercept();
			zslope = regression.getSlope();
			
			double mse = regression.getMeanSquareError();
			// Example: an mse of 4 gives an rms error of 2, and with krej = 3 the threshold is 6.
			double threshold = Math.sqrt(mse) * krej;
			int count = 0;
			// A point once rejected stays rejected and is left out of every later fit.
			for (int i = 0; i < npix; i++) {
				if (badpix[i] == 0 
						&& Math.abs(regression.predict(xfit[i]) - samples[i]) > threshold) {
					badpix[i] = 1;
					count++;
				}
			}
			
			ngoodpix -= count;
			
		}
		
		double[] returndoubleArray = {ngoodpix, zstart, zslope};

		if (logger.isTraceEnabled()) {
			logger.trace("zscFitLine(int[], int, int, float, int) - end");
		}
		return returndoubleArray;
	}

	
	/**
	 * Create an array of increasing float values
	 * 
	 * @param num number of float values wanted
	 * @return array with num elements, where value of each element is index of that elem
	 */
	private static double[] dindgen(int num) {
		if (logger.isTraceEnabled()) {
			logger.trace("dindgen(int) - start");
		}
		
		double[] result = new double[num];
		for(int i = 0; i < num; i++) {
			result[i] = (float) i;
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace("dindgen(int) - end");
		}
		return result;
	}
	


}
