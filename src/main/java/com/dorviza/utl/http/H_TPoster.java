package com.dorviza.utl.http;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.internet.MimeUtility;

/**
 * H_TPoster posts a file to a url o.a.
 */
public class H_TPoster {
	/**
	 * 128*1024 = 131072 bytes per chunk.
	 */
	private static final Integer sChunkedTransferSize	= new Integer(128*1024); // 128KByte chunks

	private URL		iDestination;
	private boolean iEchoResponse;
	private boolean iChunkedStreaming = false;
	private TConnectionConfigurator iConnectionConfigurator;
	
	/**
	 * Sets a configurator that can initialize the HttpURLConnection, just before connecting.
	 * 
	 * @param v
	 */
	public void setConnectionConfigurator(TConnectionConfigurator v) {
		iConnectionConfigurator = v;
	}

	public abstract static class TConnectionConfigurator {
		public abstract void beforeConnecting(HttpURLConnection urlc);
	}

	
	// 0=don't useChunkedStreaming
	// 1=useChunkedStreaming only when enabled with setChunkedStreaming
	// 2=useChunkedStreaming always
	private static int	sChunkedStreaming; 
	
	private static final String sContentTypeHdr			= "Content-Type";

	
	public static final String	sContentTypeJDF			= "application/vnd.cip4-jdf+xml; charset=UTF-8";
	public static final String	sContentTypeJMF			= "application/vnd.cip4-jmf+xml; charset=UTF-8";
	public static final String	sContentTypeGeneric		= "application/octet-stream";

	static {
		try {
			 // If reading the property throws, the mode stays 0 and chunked streaming is never
			 // used; an absent or non-numeric value gives the default of 1.
			 sChunkedStreaming = Integer.getInteger("http.chunkedstreaming", 1).intValue();
		}
		catch (Throwable t) {
			// nop
		}
	}

	/**
	 * constructor
	 * 
	 * @param destination the url destination
	 */
	public H_TPoster(URL destination) {
		this(destination,false);
	}
	
	/**
	 * constructor
	 * 
	 * @param destination   the url destination
	 * @param echoResponse  if the response of a successful post should be printed
	 */
	public H_TPoster(URL destination, boolean echoResponse) {
		iDestination =destination;
		iEchoResponse = echoResponse;
		// Chunked streaming is on by default only in mode 2; in mode 1 it must be enabled with
		// setChunkedStreaming.
		iChunkedStreaming = sChunkedStreaming>=2;
	}
	
	/**
	 * should chunked streaming be used where possible
	 * @param v
	 * @return true if successful
	 */
	public boolean setChunkedStreaming(boolean v) {
		// Returns false and leaves the setting unchanged when the request conflicts with the
		// global mode: enabling under mode 0 or disabling under mode 2; mode 1 allows both.
		boolean retval = true;
		
		if(v) {
			if(sChunkedStreaming==0)
				retval = false;	
		}
		else {
			if(sChunkedStreaming==2)
				retval = false;				
		}
		
		if(retval) {
			iChunkedStreaming=v;
		}
		
		return retval;
	}

	
	/**
	 * configure the connection
	 * 
	 * @return the httpurlconnection
	 * @throws IOException io error
	 */
	public HttpURLConnection PrepareConnect() throws IOException {
		HttpURLConnection retval = (HttpURLConnection)iDestination.openConnection();

        retval.setUseCaches(false);
        retval.setDoInput(true);

		String usr = System.getProperty("http.proxyUser");
    	if(usr!=null && usr.length()>0) {
    		String toEncode = usr;
    		String pw = System.getProperty("http.proxyPassword");
    		// The password and its colon are appended only when non-empty, so a user alone is
    		// encoded without a colon.
    		if(pw!=null && pw.length()>0) 
    			toEncode += (":"+pw);
    		
    		// base64 it
    		String encoded = base64Encode(toEncode);
    		
    		// The default scheme ends in a space; a custom http.proxyAuth value must carry its own
    		// separator.
    		String auth = System.getProperty("http.proxyAuth","Basic ");
    		
            retval.setRequestProperty("Proxy-Authorization", auth+encoded);

    	}
    	
    	// The configurator runs after the proxy header is set, but before GetConnForPost sets
    	// POST, Content-Type and chunking, so those later settings win over its own.
    	if(iConnectionConfigurator!=null)
    		iConnectionConfigurator.beforeConnecting(retval);

		return retval;
	}

	
	/**
	 * post bytes to the url, where the content-type equals the contenttype-field
	 * 
	 * @param data	 the bytes
	 * @param contentType the Content-Type-field
	 * @return null if the post succeeded, otherwise the http response code and message
	 * @throws IOException io error
	 * 
	 */
	public String Send(byte[] data,String contentType) throws IOException {
		return Send(data,data.length,contentType);
	}
	
	/**
	 * post bytes to the url, where the content-type equals the contenttype-field
	 * 
	 * @param data	 byte array
	 * @param len	 number of relevant bytes
	 * @param contentType the Content-Type-field
	 * @return null if the post succeeded, otherwise the http response code and message
	 * @throws IOException io error
	 * 
	 */
	public String Send(byte[] data, int len, String contentType) throws IOException {
		// Content-Length must be set before connect(), because request headers cannot change once
		// connected.
		HttpURLConnection conn = GetConnForPost(false,contentType);

		conn.setRequestProperty("Content-Length",""+len);

		conn.connect();

		String retval = DoSend(conn,data,len,null);

		return retval;
	}


	
	/**
	 * post bytes to the url, where the content-type equals the contenttype-field
	 * 
	 * @param inp	 the inputstream
	 * @param contentType the Content-Type-field
	 * @return null if the post succeeded, otherwise the http response code and message
	 * @throws IOException io error
	 */
	public String Send(InputStream inp,String contentType) throws IOException{
		HttpURLConnection conn = GetConnForPost(sChunkedStreaming!=0,contentType);
		
		String retval = DoSend(conn,null,0,inp);
			
		return retval;
	}

	/**
	 * submit to the url, where the parameters are the keys, and the files are present in the file array
	 * if there is no file, null may be provided. If there is no key, null may be provided
	 * all files and keys are sent as multipart form data
	 * 
	 * @param params 	hashtable of form fields
	 * @param files files to add as files
	 * @return the httpurlconnection
	 * @throws Exception general
	 * 
	 */
	public HttpURLConnection Send(Hashtable<String,String> params, ArrayList<File> files) throws Exception {
 		// which boundary?...
		String b = MultiPartFormOutputStream.createBoundary();
		HttpURLConnection conn = GetConnForPost(true,MultiPartFormOutputStream.getContentType(b));
		
		MultiPartFormOutputStream mpOut = new MultiPartFormOutputStream(conn.getOutputStream(),b);

		// add the keys
		if (params != null) {
			// Hashtable enumeration order is not fixed, so the order of form fields in the body
			// may vary; all fields are written before any file.
			Enumeration<String> enu = params.keys();
			while (enu.hasMoreElements()) {
				String param =  enu.nextElement();
				mpOut.writeField(param, params.get(param));
			}
		}

		// add the files
		if (files != null) {
			for (File f:files) {
				String nam = f.getName(); 
				FileInputStream fIn = new FileInputStream(f);
				BufferedInputStream bIn = new BufferedInputStream(fIn);
				mpOut.writeFile(nam, sContentTypeGeneric, nam, bIn);
				fIn.close();
			}
		}

		mpOut.flush();
		// The connection is returned still open; the caller reads the response and must disconnect
		// it.
		mpOut.close();
		// for attaching posts, return open connection
		return conn;
	}

	/**
	 * prepareconnection for post
	 * 
	 * @param conn true if connection
	 * @param contentType the content type
	 * @return the configured HttpURLConnection
	 * @throws IOException io error
	 */
	public HttpURLConnection GetConnForPost(boolean conn, String contentType) throws IOException {
		HttpURLConnection retval = PrepareConnect();

        retval.setRequestMethod("POST");
		retval.setDoOutput(true);
        		
		// addRequestProperty adds rather than replaces, so a configurator-set Content-Type would
		// be sent alongside this one; null leaves the header unset.
		if(contentType!=null) // it may be the contenttype fields has gone awry
			retval.addRequestProperty(sContentTypeHdr, contentType);

    	if(iChunkedStreaming) {
    	    retval.setChunkedStreamingMode(sChunkedTransferSize);
    	}
    	
    	// With conn true the connection is opened here, so callers can add no further request
    	// headers.
    	if(conn)
    		retval.connect();
		return retval;
	}
	
	/**
	 * prepareconnection for get
	 *  
	 * @param conn true if connection
	 * @return the configured HttpURLConnection
	 * @throws IOException io error
	 */
	public HttpURLConnection GetConnForGet(boolean conn) throws IOException {
		HttpURLConnection retval = PrepareConnect();

        retval.setRequestMethod("GET");

    	if(conn)
    		retval.connect();
		return retval;
	}
	
	/**
	 * The connection is always disconnected, even when sending or reading the response throws, so
	 * it cannot be reused afterwards.
	 */
	private String DoSend(HttpURLConnection conn, byte[] data, int len, InputStream inp) throws IOException {
		String retval = null;
		try {
	        int code = SendData(conn, data, len, inp);
			retval = ReadResp(conn,code);
		}
		finally {
			if (conn!=null)
				conn.disconnect();
		}
		return retval;
	}

	private String ReadResp(HttpURLConnection conn,int code) throws IOException {
		String retval = null;
		// Only 200 counts as success and yields null; any other code, including other 2xx codes,
		// comes back as "Http response:<code>" plus ":<message>" when the server sends one.
		if (code==HttpURLConnection.HTTP_OK) { // read the response and print it

			String rt = null;

			// Failures while reading a successful body are printed and swallowed, so the call
			// still returns null.
			try {
				byte [] bA = ReadResponse(conn,iEchoResponse);
				if(bA!=null)
					rt = new String(bA);							
			}
			catch (Throwable t) {
				t.printStackTrace();							
			}
	        	        	
	        if(rt!=null)
	        	System.out.println(rt);
		}
	    else {
			retval = "Http response:"+code;

			String rt = conn.getResponseMessage();
	        
	        if(rt!=null)
	        	retval += (":" + rt);
	    }
		return retval;
	}
	
	private int SendData(HttpURLConnection conn, byte[] data, int len, InputStream inp) throws IOException {
		OutputStream	os=null;

		if (data!=null) {
			os = conn.getOutputStream();
		    os.write(data,0,len);
		}
		else { // stream the inputstream
			int rd = 1;
			byte buf[] = new byte[512];
			
			// In mode 0 the whole input is first copied to a temp file, so its length can be used
			// for Content-Length.
			if(sChunkedStreaming==0) {
				File tmpF = File.createTempFile("hposter_",".post");
				FileOutputStream fout = new FileOutputStream(tmpF);
				
				while (rd>=0) {
					rd=inp.read(buf);
					if(rd>0) 
						fout.write(buf, 0, rd);
				}
				fout.flush();
				fout.close();
				fout = null;
				conn.setRequestProperty("Content-Length",""+tmpF.length());
				os = conn.getOutputStream();
				
				Pump(tmpF,os);
				tmpF.delete();
			}
			else {
				os = conn.getOutputStream();
				while (rd>=0) {
					rd=inp.read(buf);
					if(rd>0) 
						os.write(buf, 0, rd);
				}
			}
		}

		// Flush the output stream
		os.flush();
		return conn.getResponseCode();
	}
	
	public byte [] ReadResponse(HttpURLConnection conn) throws IOException {
		return H_TPoster.ReadResponse(conn,true);
	}

	/**
	 * The body is always read to the end, even when not interested, so the stream is drained; with
	 * interested false the result is null.
	 */
	private static byte [] ReadResponse(HttpURLConnection conn, boolean interested) throws IOException {
		byte[] retval = null; 

	 	InputStream is = conn.getInputStream();
	 	BufferedInputStream bin = new BufferedInputStream(is);
	 	ByteArrayOutputStream buf = null;
	 	
	 	if(interested)
	 		buf = new ByteArrayOutputStream(1024);
		while (true) {
			int b = bin.read();
			if(b<0)
				break;
			if(buf!=null)
				buf.write(b);
		}
		bin.close();
		is.close();
		
		if(buf!=null)
			retval = buf.toByteArray();
		return retval;
	}	
	/**
	 * read response file into fil
	 * @param conn the connection
	 * @param fil the file to write to 
	 * @return true if all went well
	 * @throws IOException io error
	 */
	public boolean ReadResponse(HttpURLConnection conn, File fil) throws IOException  {
		boolean retval = true;

		InputStream is = conn.getInputStream();
	 	BufferedInputStream bin = new BufferedInputStream(is);
	 	
	 	FileOutputStream fout = new FileOutputStream(fil);
	 	BufferedOutputStream bout = new BufferedOutputStream(fout);
	 	
		while (true) {
			int b = bin.read();
			if(b<0)
				break;
			bout.write(b);
		}
		bin.close();
		is.close();
		bout.flush();
		fout.flush();
		bout.close();
		
		return retval;
	}	
	
	/**
	 * pump File f to the outputresonse
	 * @param f the file to pump
	 * @param out the stream to pump to
	 */
	static public void Pump(File f, OutputStream out) {
		FileInputStream finp=null;
		BufferedInputStream binp = null;
		try {
			finp = new FileInputStream (f);	
			binp = new BufferedInputStream(finp);
			
			Pump(binp,out);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(finp!=null)
					finp.close();
			}
			catch(Throwable t) {
				//shouldn't happen
			}
		}	
	}

	private static void Pump(InputStream inp, OutputStream out) throws Exception {
		int rd = 1;
		byte buf[] = new byte[2048];
		// The loop ends when read returns 0 or -1.
		while (rd>0) {
			rd=inp.read(buf);
			if(rd>0)
				out.write(buf, 0, rd);
		}
	}

	/**
	 * On any failure the input is returned unencoded. Example: "ab:cd" is 5 bytes and encodes to 8
	 * characters; the initial buffer of 5*4 = 20 bytes is only a size hint.
	 */
	private static String base64Encode(String s) {
	    String retval = s;
	    
	    try {
	    	ByteArrayOutputStream ba = new ByteArrayOutputStream(s.length()*4); // tune it
	    	OutputStream out = MimeUtility.encode(ba, "base64");
	    	byte bs[] = s.getBytes("UTF-8");
	    	out.write(bs);
	    	out.flush();
	    	retval = ba.toString("UTF-8");
	    }
	    catch(Throwable t) {
	    	t.printStackTrace();
	    }
		return retval;
	}
	
	private static void PrintUsage() {
		System.out.println("Usage: options");
		System.out.println("options:");
		System.out.println("  -p  httpadres");
		System.out.println("  -f  file          (Content-Type=application/octet-stream)");
		System.out.println("  -paramf file      (Content-Type=multipart/related)");
		System.out.println("  -param key value  (only valid in case of using -paramf)");
		System.out.println("  -help       ");
		System.out.println("  ");
		System.out.println("Example:");
		System.out.println("interfacing to an AE-AccessPoint, specifying a jobcontext");
		System.out.println("-p http://master:4415/ws/AccessPoint -paramf c:\\temp\\myxml.xml -param jobname TestJob1 >answer.txt");
		// Exits the program with status 0, so the missing-argument checks in main never reach
		// args[k] out of range.
		System.exit(0);
	}
	
	

	/**
	 *posts the content of a specified file to an url:
	 * @param args options
	 */
	@SuppressFBWarnings(value="PATH_TRAVERSAL_IN",justification="Path traversal is allowed as this is a script that is ran from command line")
	public static void main(String[] args) {

		// program input variables
		String inputFileNam1 = null; // the file to be posted 
		String inputFileNam2 = null;
		String httpAdres = null;
		Hashtable<String, String> params = null;
		// Without -f, -param or -paramf a GET is done; -p alone does not change the command.
		String cmd ="get";

		int k=0;
		while(k<args.length) {
			String arg = args[k];
			k++;
			
			if("-help".equals(arg)) {
				PrintUsage();
				continue;
			}

			if("-f".equals(arg)) {
				if(k>=args.length)
					PrintUsage();
				inputFileNam1 = args[k];
				k++;
				cmd = "post";
				continue;
			}
			if("-param".equals(arg)) {
				if(k+1>=args.length)
					PrintUsage();
				String param = args[k];
				k++;
				cmd = "post";
				String value = args[k];
				k++;
				if(params==null)
					params = new Hashtable<String, String>(10);
				params.put(param, value);
				continue;
			}
			if("-paramf".equals(arg)) {
				if(k>=args.length)
					PrintUsage();
				inputFileNam2 = args[k];
				k++;
				cmd = "post";
				continue;
			}
			if("-p".equals(arg)) {
				if(k>=args.length)
					PrintUsage();
				httpAdres = args[k];
				k++;
				continue;
			}
			
		}
		if(httpAdres==null)
			PrintUsage();
		
		try {
			String ans = null;
			H_TPoster poster = new H_TPoster(new URL(httpAdres),true);
			if("post".equals(cmd)) {
				FileInputStream fIn = null;
				// -f takes precedence; -param and -paramf are ignored when a file is given with
				// -f.
				if(inputFileNam1!=null) {
					fIn = new FileInputStream(inputFileNam1);
					ans = poster.Send(fIn, sContentTypeGeneric);
					fIn.close();
				}
				else if(inputFileNam2!=null||params!=null) {
					ArrayList<File> lst = new ArrayList<File>(5);
					if(inputFileNam2!=null)
						lst.add(new File(inputFileNam2));
					HttpURLConnection conn = poster.Send(params, lst);
					ans = poster.ReadResp(conn,conn.getResponseCode());
					if (conn!=null)
						conn.disconnect();
				}
			}
			else if("get".equals(cmd)) {
				HttpURLConnection conn = poster.GetConnForGet(true);
				ans = poster.ReadResp(conn,conn.getResponseCode());
				conn.disconnect();
			}
			
			if(ans!=null)
				System.out.println(ans);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
