/*
 * An anonymous PackshotFormatter writes one line per call into a list: first the job line, then
 * one line per item in item order. The final assertion compares the whole list.
 */
package com.dorviza.webcenter.packshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A packshot job written by a formatter: each item reaches the overload of its own kind.
 */
class PackshotJobTest
{
	@Test
	void formatterVisitsTheJobAndEachItem()
	{
		PackshotStructure structure = new PackshotStructure();
		structure.setDocVersionId("00001_0000000200");
		structure.setGS1State("open");
		PackshotAssembly assembly = new PackshotAssembly();
		assembly.setStructure(structure);
		assembly.addArtwork(new PackshotArtwork());
		PackshotItemImage image = new PackshotItemImage();
		image.setFileFormat("png");
		image.setWidth(640);
		image.setTransparent(true);
		PackshotJob job = new PackshotJob();
		job.setAssemblies(List.of(assembly));
		job.setItems(List.of(image, new PackshotItemCollada()));
		job.setGS1GDTINumber("0123456789012");

		List<String> out = new ArrayList<>();
		PackshotFormatter formatter = new PackshotFormatter()
		{
			@Override
			public void format(PackshotJob j)
			{
				// Unset values come back as empty Optionals: the GDTI number was set, but the
				// expiry date was not, so "-" is printed for it.
				out.add("job " + j.getGS1GDTINumber().orElse("-") + " " + j.getGS1ExpDate().orElse("-") + " "
						+ j.getAssemblies().get(0).getStructure().getGS1State().get());
				for (PackshotItem item : j.getItems())
				{
					// Each item calls back the format overload for its own class, so the image
					// line comes before the collada line, matching the item order.
					item.format(this);
				}
			}

			@Override
			public void format(PackshotItemCollada item)
			{
				out.add("collada");
			}

			@Override
			public void format(PackshotItemImage item)
			{
				// The height was never set, so isPresent gives false.
				out.add("image " + item.getFileFormat().get() + " " + item.getWidth().get() + " " + item.getHeight().isPresent());
			}
		};
		job.format(formatter);
		assertEquals(List.of("job 0123456789012 - open", "image png 640 false", "collada"), out);
		// Passing null as the file format throws at once instead of leaving the value unset.
		assertThrows(NullPointerException.class, () -> image.setFileFormat(null));
	}
}
