/*
 * Stand-in for the CAD server (an outside program that the CAD document type plug-ins reach through
 * Java RMI as CadXInterface at rmi://host:port/object). It is not a CAD engine: it reads a plain
 * text "design file" and writes the files it is asked for from it.
 *
 * Design file (extension .ard, .acd, .mfg or .a3d): a properties file, one value a line.
 *   unit=1                      unit system handed back (1 metric, 0 imperial)
 *   designType=1                design type code
 *   var.<NAME>=value            variables (text, or a number for the numeric tables)
 *   expr.<EXPRESSION>=value     evaluated expressions
 *   code.<CODE>=value           codes such as #AREA
 *   uf.<ID>=value               userfields; uf.<ID>.date=millis adds the date form
 *   char.<CODE>=description     design characteristics
 *   print.<N>=name,id           print items of a design
 *   print.<N>=design,name,numberUp,path   print items of a manufacturing file (four parts)
 * The picture sizes use var.L and var.W; the 3D files use var.L, var.W and var.D.
 *
 * Start: java -cp <classes> cadxserver.CadXServerStandIn [port [objectName [outputName:ext ...]]]
 * (defaults 1099, CadXServer); the registry is created on this machine.
 */
package cadxserver;

import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.cadxserver.CadXUFRepresentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CadXServerStandIn implements CadXInterface
{
	/** Output definitions: full name to file extension (with the dot). */
	private final Map<String, String> outputs = new LinkedHashMap<>();

	private Registry registry;

	public CadXServerStandIn(Map<String, String> outputs)
	{
		this.outputs.putAll(outputs);
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		String object = args.length > 1 ? args[1] : "CadXServer";
		Map<String, String> outs = new LinkedHashMap<>();
		for (int i = 2; i < args.length; i++)
		{
			int colon = args[i].lastIndexOf(':');
			outs.put(args[i].substring(0, colon), "." + args[i].substring(colon + 1));
		}
		if (outs.isEmpty())
		{
			outs.put("Outputs\\Report@", ".txt");
			outs.put("Outputs\\Drawing@", ".png");
		}
		start(port, object, outs);
		System.out.println("CAD server stand-in at rmi://localhost:" + port + "/" + object);
		Thread.currentThread().join();
	}

	/**
	 * Creates the registry on localhost at the port and binds a new server under the name.
	 */
	public static CadXServerStandIn start(int port, String object, Map<String, String> outputs) throws Exception
	{
		System.setProperty("java.rmi.server.hostname", "localhost");
		CadXServerStandIn server = new CadXServerStandIn(outputs);
		server.registry = LocateRegistry.createRegistry(port);
		server.registry.rebind(object, UnicastRemoteObject.exportObject(server, 0));
		return server;
	}

	public void stop() throws Exception
	{
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/** The files the server opens, by extension: designs, manufacturing files and 3D files. */
	private static final List<String> CAD_EXTENSIONS = java.util.Arrays.asList("ard", "acd", "mfg", "a3d");

	private static Properties design(String inputFile) throws RemoteException
	{
		String ext = inputFile.substring(inputFile.lastIndexOf('.') + 1).toLowerCase();
		if (!CAD_EXTENSIONS.contains(ext))
		{
			throw new RemoteException("Unable to open design " + inputFile + ": not a CAD file");
		}
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(inputFile), StandardCharsets.UTF_8))
		{
			p.load(in);
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to open design " + inputFile);
		}
		return p;
	}

	private static double number(Properties d, String key)
	{
		try
		{
			return Double.parseDouble(d.getProperty(key, "0").trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public String[] getPerspectiveList(short docType)
	{
		return outputs.keySet().toArray(new String[0]);
	}

	@Override
	public String GetOutputDefExt(String perspectiveName, short docType)
	{
		return outputs.get(perspectiveName);
	}

	@Override
	public void generateOutput(String inputFile, String perspectiveName, String outputFile) throws RemoteException
	{
		Properties d = design(inputFile);
		if (!outputs.containsKey(perspectiveName))
		{
			throw new RemoteException("Unknown output " + perspectiveName);
		}
		if (outputFile.toLowerCase().endsWith(".txt"))
		{
			StringBuilder sb = new StringBuilder(perspectiveName).append('\n');
			for (Map.Entry<String, String> e : new TreeMap<String, String>((Map) d).entrySet())
			{
				sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
			}
			write(outputFile, sb.toString());
		}
		else
		{
			picture(d, outputFile, 400, 400, perspectiveName);
		}
	}

	@Override
	public void generate2dView(String inputFile, Hashtable<Short, Short> overlays, short printSide, String outputFile) throws RemoteException
	{
		Properties d = design(inputFile);
		picture(d, outputFile, 800, 800, (printSide == 0 ? "inside" : "outside") + (overlays == null ? "" : " overlays " + overlays.size()));
	}

	@Override
	public void generateESVGView(String inputFile, Hashtable<Short, Short> overlays, String outputFile) throws RemoteException
	{
		Properties d = design(inputFile);
		double l = number(d, "var.L");
		double w = number(d, "var.W");
		write(outputFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + l + "\" height=\"" + w
				+ "\"><title>" + xml(d.getProperty("var.DBREC.NAME$", "")) + "</title><rect x=\"0\" y=\"0\" width=\"" + l + "\" height=\"" + w
				+ "\" fill=\"none\" stroke=\"black\"/></svg>");
	}

	@Override
	public void generateDimensionedThumbnail(String inputFile, String outputFile, int width, int height, int maxWidth, int maxHeight) throws RemoteException
	{
		Properties d = design(inputFile);
		int[] size = fit(d, width, height, maxWidth, maxHeight);
		picture(d, outputFile, size[0], size[1], null);
	}

	@Override
	public void generateMFGThumbnail(String inputFile, String outputFile, int width, int height, int maxWidth, int maxHeight) throws RemoteException
	{
		generateDimensionedThumbnail(inputFile, outputFile, width, height, maxWidth, maxHeight);
	}

	@Override
	public void generateDimensionedA3dThumbnail(String inputFile, String outputFile, int width, int height) throws RemoteException
	{
		generateDimensionedThumbnail(inputFile, outputFile, width, height, 0, 0);
	}

	@Override
	public void generateArd3dView(String inputFile, String outputFile) throws RemoteException
	{
		Properties d = design(inputFile);
		write(outputFile, "#VRML V2.0 utf8\n# " + d.getProperty("var.DBREC.NAME$", "") + "\nShape {\n  appearance Appearance { material Material { } }\n"
				+ "  geometry Box { size " + number(d, "var.L") + " " + number(d, "var.W") + " " + number(d, "var.D") + " }\n}\n");
	}

	@Override
	public void generateArd3dViewCollada(String inputFile, String outputFile) throws RemoteException
	{
		collada(design(inputFile), null, outputFile);
	}

	@Override
	public void generateArd3dViewColladaGraphicsOverlay(String cadFile, String graphicsFile, double orgX, double orgY, int orientation, String outputFile)
			throws RemoteException
	{
		Properties d = design(cadFile);
		if (!new File(graphicsFile).isFile())
		{
			throw new RemoteException("Unable to open graphics " + graphicsFile);
		}
		collada(d, new File(graphicsFile), outputFile);
	}

	@Override
	public void generateA3dView(String inputFile, String outputFile) throws RemoteException
	{
		generateArd3dView(inputFile, outputFile);
	}

	@Override
	public void generateA3dViewCollada(String inputFile, String outputFile) throws RemoteException
	{
		generateArd3dViewCollada(inputFile, outputFile);
	}

	@Override
	public String GetDocROMDXml(String inputFile) throws RemoteException
	{
		Properties d = design(inputFile);
		StringBuilder sb = new StringBuilder("<metadata>");
		element(sb, "Description", d.getProperty("var.DBREC.DESC$"));
		element(sb, "Customer", d.getProperty("var.DBREC.CUST.NAME$"));
		element(sb, "BoardCode", d.getProperty("var.BRD$"));
		for (String dim : new String[] { "L:Length", "W:Width", "D:Depth" })
		{
			element(sb, dim.substring(2), d.getProperty("var." + dim.substring(0, 1)));
		}
		sb.append("<PrintItems>");
		for (String[] item : printItems(d))
		{
			if (item.length == 2)
			{
				sb.append("<PrintItem ID=\"").append(item[1].trim()).append("\">").append(xml(item[0])).append("</PrintItem>");
			}
		}
		return sb.append("</PrintItems></metadata>").toString();
	}

	@Override
	public Vector<Object> getArdROMDValues(String inputFile, Hashtable textVars, Hashtable numVars, Hashtable textExprs, Hashtable numExprs,
			Hashtable textCodes, Hashtable numCodes, Hashtable ufs, Hashtable characteristics, Vector printItems) throws RemoteException
	{
		Properties d = design(inputFile);
		Vector<Object> v = values(d, textVars, numVars, textExprs, numExprs, textCodes, numCodes, ufs);
		v.add(characteristics == null ? null : characteristics(d));
		v.add(printItems == null ? null : printItemVector(d));
		return v;
	}

	@Override
	public Vector<Object> getMfgROMDValues(String inputFile, Hashtable textVars, Hashtable numVars, Hashtable textExprs, Hashtable numExprs,
			Hashtable textCodes, Hashtable numCodes, Hashtable ufs, Vector printItems) throws RemoteException
	{
		Properties d = design(inputFile);
		Vector<Object> v = values(d, textVars, numVars, textExprs, numExprs, textCodes, numCodes, ufs);
		v.add(printItems == null ? null : printItemVector(d));
		return v;
	}

	@Override
	public long returnDesignType(String inputFile) throws RemoteException
	{
		return (long) number(design(inputFile), "designType");
	}

	@Override
	public void getStandardMenus(String inputFile, int units, String boardID, boolean isCorrugated, short width, short height, String outputZipFile)
			throws RemoteException
	{
		Properties d = design(inputFile);
		StringBuilder sb = new StringBuilder("units=" + units + "\nboard=" + boardID + "\ncorrugated=" + isCorrugated + "\n");
		for (String key : new TreeMap<String, String>((Map) d).keySet())
		{
			if (key.startsWith("var."))
			{
				sb.append(key.substring(4)).append('=').append(d.getProperty(key)).append('\n');
			}
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputZipFile)))
		{
			zos.putNextEntry(new ZipEntry("menus.txt"));
			zos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to write " + outputZipFile, e);
		}
	}

	/**
	 * Writes the design again with the given values as its variables, the board and the units.
	 */
	@Override
	public void runStandard(String inputFile, int units, String boardID, boolean isCorrugated, Properties values, String outputFile, String menuName,
			short width, short height) throws RemoteException
	{
		Properties d = design(inputFile);
		for (String key : values.stringPropertyNames())
		{
			d.setProperty("var." + key, values.getProperty(key));
		}
		d.setProperty("unit", Integer.toString(units));
		d.setProperty("boardID", boardID);
		d.setProperty("corrugated", Boolean.toString(isCorrugated));
		try (Writer w = new java.io.OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8))
		{
			d.store(w, "design from standard " + new File(inputFile).getName());
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to write " + outputFile, e);
		}
	}

	/** Unit, then the seven tables asked for, filled from the design; a null table stays null. */
	private static Vector<Object> values(Properties d, Hashtable textVars, Hashtable numVars, Hashtable textExprs, Hashtable numExprs,
			Hashtable textCodes, Hashtable numCodes, Hashtable ufs)
	{
		Vector<Object> v = new Vector<>();
		v.add(Short.valueOf((short) number(d, "unit")));
		v.add(fill(d, "var.", textVars, false));
		v.add(fill(d, "var.", numVars, true));
		v.add(fill(d, "expr.", textExprs, false));
		v.add(fill(d, "expr.", numExprs, true));
		v.add(fill(d, "code.", textCodes, false));
		v.add(fill(d, "code.", numCodes, true));
		v.add(ufs == null ? null : userfields(d));
		return v;
	}

	private static Hashtable<Object, Object> fill(Properties d, String prefix, Hashtable asked, boolean numeric)
	{
		if (asked == null)
		{
			return null;
		}
		Hashtable<Object, Object> result = new Hashtable<>();
		for (Object key : asked.keySet())
		{
			String value = d.getProperty(prefix + key);
			if (numeric)
			{
				result.put(key, value == null ? 0.0 : number(d, prefix + key));
			}
			else
			{
				result.put(key, value == null ? "" : value);
			}
		}
		return result;
	}

	private static Hashtable<Integer, CadXUFRepresentation> userfields(Properties d)
	{
		Hashtable<Integer, CadXUFRepresentation> result = new Hashtable<>();
		for (String key : d.stringPropertyNames())
		{
			if (key.startsWith("uf.") && !key.endsWith(".date"))
			{
				CadXUFRepresentation uf = new CadXUFRepresentation();
				uf.setVal(d.getProperty(key));
				String date = d.getProperty(key + ".date");
				if (date != null)
				{
					uf.setVal(Long.parseLong(date.trim()));
				}
				result.put(Integer.valueOf(key.substring(3)), uf);
			}
		}
		return result;
	}

	private static Hashtable<String, String> characteristics(Properties d)
	{
		Hashtable<String, String> result = new Hashtable<>();
		for (String key : d.stringPropertyNames())
		{
			if (key.startsWith("char."))
			{
				result.put(key.substring(5), d.getProperty(key));
			}
		}
		return result;
	}

	private static List<String[]> printItems(Properties d)
	{
		List<String[]> items = new ArrayList<>();
		for (int i = 1; d.getProperty("print." + i) != null; i++)
		{
			items.add(d.getProperty("print." + i).split(","));
		}
		return items;
	}

	/** Flat: name, id for a design; design, name, number up, path for a manufacturing file. */
	private static Vector<Object> printItemVector(Properties d)
	{
		Vector<Object> v = new Vector<>();
		for (String[] item : printItems(d))
		{
			for (int i = 0; i < item.length; i++)
			{
				boolean isNumber = (item.length == 2 && i == 1) || (item.length == 4 && i == 2);
				v.add(isNumber ? (Object) Integer.valueOf(item[i].trim()) : item[i].trim());
			}
		}
		return v;
	}

	/**
	 * The picture size for the asked width and height: without limits the design's outline fits
	 * into width by height; with limits it is at least width by height and at most the limits.
	 */
	private static int[] fit(Properties d, int width, int height, int maxWidth, int maxHeight)
	{
		double l = Math.max(1, number(d, "var.L"));
		double w = Math.max(1, number(d, "var.W"));
		double boxW = maxWidth > 0 ? maxWidth : width;
		double boxH = maxHeight > 0 ? maxHeight : height;
		double scale = Math.min(boxW / l, boxH / w);
		int x = (int) Math.round(l * scale);
		int y = (int) Math.round(w * scale);
		if (maxWidth > 0 || maxHeight > 0)
		{
			x = Math.max(x, width);
			y = Math.max(y, height);
		}
		return new int[] { Math.max(1, x), Math.max(1, y) };
	}

	private static void picture(Properties d, String outputFile, int boxWidth, int boxHeight, String label) throws RemoteException
	{
		int[] size = fit(d, boxWidth, boxHeight, 0, 0);
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size[0], size[1]);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, size[0] - 1, size[1] - 1);
		g.drawString(d.getProperty("var.DBREC.NAME$", "") + (label == null ? "" : " " + label), 4, Math.min(size[1] - 2, 14));
		g.dispose();
		String lower = outputFile.toLowerCase();
		String format = lower.endsWith(".png") ? "png" : "jpg";
		try
		{
			if (!ImageIO.write(img, format, new File(outputFile)))
			{
				throw new IOException("No writer for " + format);
			}
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to write " + outputFile, e);
		}
	}

	/**
	 * A zipped Collada document: the design's box as one geometry, and the artwork as its texture
	 * when one is given.
	 */
	private static void collada(Properties d, File artwork, String outputFile) throws RemoteException
	{
		double l = number(d, "var.L");
		double w = number(d, "var.W");
		double h = number(d, "var.D");
		StringBuilder pos = new StringBuilder();
		for (int i = 0; i < 8; i++)
		{
			pos.append((i & 1) * l).append(' ').append((i >> 1 & 1) * w).append(' ').append((i >> 2 & 1) * h).append(' ');
		}
		String image = artwork == null ? "" : "<library_images><image id=\"artwork\"><init_from>" + xml(artwork.getName()) + "</init_from></image></library_images>";
		String dae = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">"
				+ "<asset><title>" + xml(d.getProperty("var.DBREC.NAME$", "")) + "</title><up_axis>Z_UP</up_axis></asset>" + image
				+ "<library_geometries><geometry id=\"box\"><mesh><source id=\"box-pos\"><float_array id=\"box-pos-array\" count=\"24\">" + pos.toString().trim()
				+ "</float_array></source><vertices id=\"box-vtx\"><input semantic=\"POSITION\" source=\"#box-pos\"/></vertices>"
				+ "<polylist count=\"6\"><input semantic=\"VERTEX\" source=\"#box-vtx\" offset=\"0\"/><vcount>4 4 4 4 4 4</vcount>"
				+ "<p>0 1 3 2 4 6 7 5 0 4 5 1 2 3 7 6 0 2 6 4 1 5 7 3</p></polylist></mesh></geometry></library_geometries>"
				+ "<library_visual_scenes><visual_scene id=\"scene\"><node id=\"design\"><instance_geometry url=\"#box\"/></node></visual_scene></library_visual_scenes>"
				+ "<scene><instance_visual_scene url=\"#scene\"/></scene></COLLADA>\n";
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile)))
		{
			zos.putNextEntry(new ZipEntry("model.dae"));
			zos.write(dae.getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
			if (artwork != null)
			{
				zos.putNextEntry(new ZipEntry(artwork.getName()));
				zos.write(Files.readAllBytes(artwork.toPath()));
				zos.closeEntry();
			}
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to write " + outputFile, e);
		}
	}

	private static void write(String file, String text) throws RemoteException
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new RemoteException("Unable to write " + file, e);
		}
	}

	private static void element(StringBuilder sb, String name, String value)
	{
		if (value != null)
		{
			sb.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
		}
	}

	private static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
