/*
 * Stand-in for native_wv3ds\pmate\pmate.exe, the outside Windows program that
 * ColladaTextureGenerator runs to lay an artwork on a CAD area and write the materials and
 * textures of the print model. It reads the configuration JSON that ColladaTextureGenerator writes
 * and writes <Output.PrintModel.FolderPath>/<Materials.FileName> and the textures folder with one
 * PNG per material (front: the artwork scaled to the CAD area when ImageIO reads it, else a blank
 * area of that shape; back: a blank area).
 *
 * Command line: pmate.exe -c configFile
 * Exit codes: 0 done, 1 invalid input file, 2 invalid output folder, 6 invalid finishing profile,
 * 7 other failure.
 * Run: stubs/native_wv3ds/pmate/pmate.exe (a script running this file with the JDK's source launcher).
 */
package converters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PmateStandIn
{
	public static void main(String[] args)
	{
		System.exit(run(args));
	}

	static int run(String[] args)
	{
		if (args.length != 2 || !"-c".equals(args[0]))
		{
			return 7;
		}
		try
		{
			String config = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8);
			File artwork = new File(value(config, "Path"));
			if (!artwork.isFile())
			{
				return 1;
			}
			if (!new File(value(config, "FilePath")).isFile())
			{
				return 6;
			}
			File folder = new File(value(config, "FolderPath"));
			File textures = new File(folder, value(config, "FolderName"));
			if (!textures.isDirectory() && !textures.mkdirs())
			{
				return 2;
			}
			double width = Double.parseDouble(value(config, "Width"));
			double height = Double.parseDouble(value(config, "Height"));
			int w = 512;
			int h = Math.max(1, (int) Math.round(512 * height / Math.max(width, 1e-9)));
			BufferedImage src = ImageIO.read(artwork);
			writeTexture(src, w, h, new File(textures, "front.png"));
			writeTexture(null, w, h, new File(textures, "back.png"));
			String materials = "{\"Materials\":[" + material("front", textures.getName(), width, height) + ","
					+ material("back", textures.getName(), width, height) + "]}";
			Files.write(new File(folder, value(config, "FileName")).toPath(), materials.getBytes(StandardCharsets.UTF_8));
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 7;
		}
	}

	private static String material(String name, String folder, double width, double height)
	{
		return "{\"Name\":\"" + name + "\",\"Texture\":\"" + folder + "/" + name + ".png\",\"Width\":" + width + ",\"Height\":" + height + "}";
	}

	private static void writeTexture(BufferedImage src, int w, int h, File file) throws Exception
	{
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		if (src != null)
		{
			g.drawImage(src, 0, 0, w, h, null);
		}
		g.dispose();
		ImageIO.write(out, "png", file);
	}

	/** The first string or number value of a key in the JSON text. */
	private static String value(String json, String key)
	{
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE]+)").matcher(json);
		if (!m.find())
		{
			throw new IllegalArgumentException("No " + key);
		}
		return m.group(2) != null ? m.group(2).replace("\\/", "/").replace("\\\\", "\\") : m.group(1);
	}
}
