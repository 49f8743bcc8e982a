package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Interface générique d'un plugin ({@code DocType Plugin}) capable de gérer un certain type de documents et d'en extraire des informations si nécessaire.
 */
public interface DocTypePlugin {
	/**
	 * Fixed plugin name strings shared by implementations. The values are compared as text, so
	 * they must stay stable.
	 */
	String ARTIOSCAD_ARD_PLUGINNAME = "ArtiosCAD ARD plugin";
	String ARTIOSCAD_MFG_PLUGINNAME = "ArtiosCAD MFG plugin";
	String ARTIOSCAD_A3D_PLUGINNAME = "ArtiosCAD A3D plugin";
	String ZIPPED_COLLADA_PLUGINNAME = "Zipped Collada plugin";
	String COLLADA_PLUGINNAME = "Collada plugin";
	String TRANSFORM_PLUGINNAME = "Transform plugin";
	String NATIVE_PLUGINNAME = "Native";
	String CHILI_PLUGINNAME = "Chili plugin";
	String CAPE_PLUGINNAME = "Cape plugin";
	String TEXTCONTENT_PLUGINNAME = "Text Content plugin";
	String ROMD = "ROMD";
	String ESVGFILENAME = "esvg.xml";
	int MINDIM = 20;
	int MAXSCALE = 3;

	/**
	 * Noms des perspectives (représentations d'un fichier) générées par les
	 * plugins.
	 */
	class Perspective {

		/**
		 * Nom de la perspective Lucene.
		 */
		public static final String LUCENE = "Lucene_20.0";

		/**
		 * Perspective names are compared as exact strings, so changing a value changes which
		 * requests a plugin answers.
		 */
		public static final String THUMBNAIL = "THUMBNAIL";
		public static final String THUMBNAIL_50 = "THUMBNAIL_50";
		public static final String THUMBNAIL_100 = "THUMBNAIL_100";
		public static final String THUMBNAIL_200 = "THUMBNAIL_200";
		public static final String THUMBNAIL_500 = "THUMBNAIL_500";

		public static final String MAXHEIGHT_50 = "MAXHEIGHT_50";
		public static final String MAXHEIGHT_100 = "MAXHEIGHT_100";
		public static final String MAXHEIGHT_200 = "MAXHEIGHT_200";
		public static final String MAXHEIGHT_500 = "MAXHEIGHT_500";

		public static final String MAXDIM_50 = "MAXDIM_50";
		public static final String MAXDIM_100 = "MAXDIM_100";
		public static final String MAXDIM_200 = "MAXDIM_200";
		public static final String MAXDIM_500 = "MAXDIM_500";

		public static final String PREVIEW = "PREVIEW";

		/**
		 * The constant name and its string value differ. Lookups compare the string
		 * "3DVIEWCOLLADA_CBOR", not the field name.
		 */
		public static final String VIEW3DCOLLADA = "3DVIEWCOLLADA";

		public static final String VIEW3DCOLLADA_ZIPPED_JSON = "3DVIEWCOLLADA_CBOR";

		/**
		 * Unlike the other perspective names, this value ends with an underscore.
		 */
		public static final String VIEW3D_TEXTURES_ZIPPED_JSON = "3DVIEW_TEXTURES_";

	};

    /***
     * @param actionname
     *            le nom d'une action correspondant au nom de la perspective.
     * @return true si le fichier sera fourni avec son nom d'origine.
     */
    default boolean copyFileWithOriginalFilename(String actionname) {
        // By default every action keeps the original file name, whatever actionname is passed.
        return true;
    }

    /***
     * Extrait les valeurs des attributs calculés pour la version de document
     * donnée.
     *
     * @param ctx
     *            contexte de l'application, si le plugin doit récupérer des
     *            informations.
     * @return Les valeurs des attributs calculés, ou null.
     * @throws Exception
     */
    default AttrValuesContainer evaluateCalculatedAttributes(AppContext ctx, String filename, DocVersion docVersion,
            Category category) throws Exception {
        // By default there are no calculated attributes. Callers must accept null as well as a
        // container.
        return null;
    }

	/**
	 * Indique si la perspective (= type de fichier demandé) peut être mise en
	 * tampon.
	 *
	 * @param ctx           si la méthode a besoin de récupérer certaines
	 *                      informations.
	 * @param perspective   le nom de la {@code perspective}.
	 * @param docTypeName   le nom du docType de la version du document.
	 *
	 * @return true si la perspective donnée peut être mise en tampon.
	 * @throws SQLException
	 */
	boolean canPerspectiveBeBuffered(AppContext ctx, String perspective, String docTypeName)
			throws SQLException, Exception;

	/**
	 * Obtenir une liste de toutes les perspectives pouvant être fournies par le
	 * plugin.
	 *
	 * @param perspectiveList liste des perspectives.
	 * @throws IllegalArgumentException jeté lorsque la classe donnée ne parvient pas
	 *                                  à interprèter un argument donné.
	 * @throws Exception all other exception.
	 */
	void getPerspectiveList(Vector<PerspectiveName> perspectiveList)
			throws IllegalArgumentException, Exception;

	/**
	 * Obtenir le nom du {@code plugin}.
	 */
	String getPluginName();

	/**
	 * Générer un fichier lucene en utilisant un fichier comme entrée et
	 * l'enregistrer dans un répertoire donné.
	 *
	 * @return chemin vers le fichier lucene généré.
	 * @throws IllegalArgumentException jeté lorsque la classe donnée ne parvient pas
	 *                                  à interpréter un argument donné.
	 * @throws Exception
	 */
	String generateLuceneFile(String inputDocument, String docTypeId, String aDirFolderName)
			throws IllegalArgumentException, Exception;

	/**
	 * Générer un fichier lucene en utilisant un flux comme entrée et
	 * l'enregistrer dans un répertoire donné.
	 *
	 * @param docInputStream   {@link InputStream} qui contient les données du fichier graphique
	 * @param outputFolderName le nom du dossier où enregistrer.
	 * @return chemin vers le fichier lucene généré.
	 * @throws IllegalArgumentException jeté lorsque la classe donnée ne parvient pas
	 *                                  à interpréter un argument donné.
	 * @throws Exception
	 */
	String generateLuceneFile(InputStream docInputStream, String docTypeId, String outputFolderName)
			throws IllegalArgumentException, Exception;

    /***
     * Générer une perspective.
     *
     * @param perspective le nom de la perspective, voir {@link #getPerspectiveList(Vector)}.
     * @param workingDir chemin du répertoire de travail, utilisé si
     *                   {@link #isWorkingEnvironmentNeeded(String)} est {@code true}.
     * @return le résultat de la génération comme {@link String}.
     * @throws IOException
     * @throws FileNotFoundException
     * @throws IllegalArgumentException
     * @throws Exception
     */
    String generatePerspective(AppContext ctx, String perspective, String fileId, String outputPath, String docTypeName,
            String workingCopyName, String workingDir,
            Hashtable<String, String> docAttributes, HashMap<String, Object> options)
            throws IOException, FileNotFoundException, IllegalArgumentException, Exception;

	/**
	 * Answered per perspective name. Implementations may return different values for different
	 * perspectives of the same plugin.
	 */
	boolean isManagedPathNeeded(String perspective);

	/**
	 * The workingDir argument of generatePerspective depends on this answer for the same
	 * perspective.
	 */
	boolean isWorkingEnvironmentNeeded(String perspective);

	/**
	 * Mappe la perspective donnée sur une autre perspective.
	 *
	 * @param ctx         si cette mise en œuvre a besoin de récupérer certaines
	 *                    informations.
	 * @param perspective une perspective donnée.
	 * @param docTypeName le nom du docType de la version du document.
	 *
	 * @return nom de perspective.
	 */
	default String mapPerspectiveName(AppContext ctx, String perspective, String docTypeName) {
		// By default the perspective name is returned unchanged, regardless of ctx and
		// docTypeName.
		return perspective;
	}

}
