/*
 * A Retrofit 1 converter that turns every response body into a String, whatever the declared type,
 * and builds no request bodies because toBody returns null. readStream does the reading and is
 * public and static for use elsewhere.
 */
package orion.lib.services.upload;

import ads.mediation.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type)
            throws ConversionException {
    	String resultString = null;
    	
		try {			
			resultString = readStream(body.in());
		} catch (IOException ex) {
			AppLog.error("IOException:" + ex);
			// Read errors become a ConversionException, which Retrofit reports through the
			// callback's failure.
			throw new ConversionException(ex);
		}
    	
        return resultString;
    }

    @Override
    public TypedOutput toBody(Object object) {        
        return null;
    }
    
    /**
     * Reads line by line with the platform default charset and appends the system line separator
     * after every line, so "a\r\nb" comes back as "a\nb\n" where that separator is "\n". An empty
     * stream gives "". The stream is not closed here.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);            
        }        
        return out.toString();
    }
}
