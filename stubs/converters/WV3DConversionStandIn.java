/*
 * Stand-in for native_wv3ds\WV3DConversion.exe, the outside Windows program that
 * ColladaJsonConverter runs with Runtime.exec to turn a Collada file (.dae, or .zae holding one)
 * into the viewer's CBOR scene. It reads the Collada document and writes, into the output folder
 * (where ColladaJsonConverter reads them; it is made when missing),
 * <input name>.cbor (a CBOR map: source, title, and per geometry its id and vertex count) and
 * _eg_<input name>_metadata.json (the same facts as JSON).
 *
 * Command line (as ColladaJsonConverter builds it; the quotes arrive and are dropped):
 *   WV3DConversion.exe -o "outputFolder" -i "inputFile" -f "tempFolder" -c 2 -m 1
 * Exit codes: 0 done, -42 no input, -40 input missing, -22 no output folder, -20 output folder
 * not creatable, -60 temp folder not creatable, 31 no extension, 32 unsupported, 33 import failed,
 * 50 export failed (the shell shows a negative code as 256 plus the code).
 * Run: stubs/native_wv3ds/WV3DConversion.exe (a script running this file with the JDK's source launcher).
 */
package converters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WV3DConversionStandIn
{
	public static void main(String[] args)
	{
		System.exit(run(args));
	}

	static int run(String[] args)
	{
		Map<String, String> opts = new LinkedHashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			opts.put(args[i], unquote(args[i + 1]));
		}
		if (!opts.containsKey("-i"))
		{
			return -42;
		}
		if (!opts.containsKey("-o"))
		{
			return -22;
		}
		File input = new File(opts.get("-i"));
		if (!input.exists())
		{
			return -40;
		}
		File outDir = new File(opts.get("-o"));
		if (!outDir.isDirectory() && !outDir.mkdirs())
		{
			return -20;
		}
		if (opts.containsKey("-f"))
		{
			File temp = new File(opts.get("-f"));
			if (!temp.isDirectory() && !temp.mkdirs())
			{
				return -60;
			}
		}
		String name = input.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
		{
			return 31;
		}
		String ext = name.substring(dot + 1).toLowerCase();
		String base = name.substring(0, dot);
		Document doc;
		try
		{
			if ("dae".equals(ext))
			{
				doc = parse(Files.newInputStream(input.toPath()));
			}
			else if ("zae".equals(ext))
			{
				try (ZipFile zip = new ZipFile(input))
				{
					ZipEntry dae = zip.stream().filter(e -> e.getName().toLowerCase().endsWith(".dae")).findFirst().orElse(null);
					if (dae == null)
					{
						return 33;
					}
					doc = parse(zip.getInputStream(dae));
				}
			}
			else
			{
				return 32;
			}
		}
		catch (Exception e)
		{
			return 33;
		}
		String title = text(doc, "title");
		List<Object[]> geometries = new ArrayList<>();
		NodeList list = doc.getElementsByTagName("geometry");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element g = (Element) list.item(i);
			NodeList arrays = g.getElementsByTagName("float_array");
			long count = arrays.getLength() == 0 ? 0 : Long.parseLong(((Element) arrays.item(0)).getAttribute("count")) / 3;
			geometries.add(new Object[] { g.getAttribute("id"), count });
		}
		try
		{
			ByteArrayOutputStream cbor = new ByteArrayOutputStream();
			head(cbor, 5, 3);
			string(cbor, "source");
			string(cbor, name);
			string(cbor, "title");
			string(cbor, title);
			string(cbor, "geometries");
			head(cbor, 4, geometries.size());
			StringBuilder json = new StringBuilder("{\"source\":\"" + json(name) + "\",\"title\":\"" + json(title) + "\",\"geometries\":[");
			for (int i = 0; i < geometries.size(); i++)
			{
				Object[] g = geometries.get(i);
				head(cbor, 5, 2);
				string(cbor, "id");
				string(cbor, (String) g[0]);
				string(cbor, "vertices");
				head(cbor, 0, (Long) g[1]);
				json.append(i > 0 ? "," : "").append("{\"id\":\"").append(json((String) g[0])).append("\",\"vertices\":").append(g[1]).append('}');
			}
			json.append("]}");
			try (OutputStream out = new FileOutputStream(new File(outDir, base + ".cbor")))
			{
				cbor.writeTo(out);
			}
			Files.write(new File(outDir, "_eg_" + base + "_metadata.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			return 50;
		}
		return 0;
	}

	private static Document parse(InputStream in) throws Exception
	{
		try (InputStream is = in)
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		}
	}

	private static String text(Document doc, String tag)
	{
		NodeList l = doc.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/** A CBOR head: major type and argument. */
	private static void head(ByteArrayOutputStream out, int major, long value)
	{
		int m = major << 5;
		if (value < 24)
		{
			out.write(m | (int) value);
		}
		else if (value < 0x100)
		{
			out.write(m | 24);
			out.write((int) value);
		}
		else if (value < 0x10000)
		{
			out.write(m | 25);
			out.write((int) (value >> 8));
			out.write((int) value);
		}
		else
		{
			out.write(m | 26);
			for (int s = 24; s >= 0; s -= 8)
			{
				out.write((int) (value >> s));
			}
		}
	}

	private static void string(ByteArrayOutputStream out, String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		head(out, 3, b.length);
		out.write(b, 0, b.length);
	}

	private static String unquote(String s)
	{
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	private static String json(String s)
	{
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
