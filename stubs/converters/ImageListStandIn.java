/*
 * Stand-in for native\ImageList.exe, the outside Windows program that GraphicsPlugin runs with
 * Runtime.exec to make a JPEG thumbnail of a viewer output file (".0"). It reads the view file as
 * an image (any format ImageIO reads) and writes the thumbnail.
 *
 * Command line (as GraphicsPlugin builds it; Runtime.exec passes the quotes on, they are dropped):
 *   ImageList.exe "viewFile" "thumbnailFile" dimension [dimensionY maxWidth maxHeight]
 * With one dimension the thumbnail fits into dimension by dimension; with four it is at least
 * dimension by dimensionY and fits into maxWidth by maxHeight.
 * Exit codes: 0 done, -1 bad command line, -2 input not found, -3 dimension out of range,
 * -4 thumbnail not made (the shell shows a negative code as 256 plus the code).
 * Run: stubs/native/ImageList.exe (a script running this file with the JDK's source launcher).
 */
package converters;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageListStandIn
{
	public static void main(String[] args)
	{
		System.exit(run(args));
	}

	static int run(String[] args)
	{
		if (args.length != 3 && args.length != 6)
		{
			return -1;
		}
		File view = new File(unquote(args[0]));
		File thumb = new File(unquote(args[1]));
		int[] dims = new int[args.length - 2];
		try
		{
			for (int i = 0; i < dims.length; i++)
			{
				dims[i] = Integer.parseInt(args[i + 2]);
				if (dims[i] < 1 || dims[i] > 4096)
				{
					return -3;
				}
			}
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		if (!view.isFile())
		{
			return -2;
		}
		try
		{
			BufferedImage src = ImageIO.read(view);
			if (src == null)
			{
				return -4;
			}
			int boxW = dims.length == 1 ? dims[0] : dims[2];
			int boxH = dims.length == 1 ? dims[0] : dims[3];
			double scale = Math.min((double) boxW / src.getWidth(), (double) boxH / src.getHeight());
			int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
			if (dims.length == 4)
			{
				w = Math.max(w, dims[0]);
				h = Math.max(h, dims[1]);
			}
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, java.awt.Color.WHITE, null);
			g.dispose();
			return ImageIO.write(out, "jpg", thumb) ? 0 : -4;
		}
		catch (Exception e)
		{
			return -4;
		}
	}

	static String unquote(String s)
	{
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}
}
