/*
 * Splits text from a Reader into CSV records, one String array per call to readNext, and readNext
 * returns null at end of input. Header lines are skipped lazily on the first read. A quoted field
 * may span several physical lines: parseLine pulls further lines through readRawLine and joins
 * them with a newline. Separator and quote default to comma and double quote.
 */
package com.zalneren.callsautoresponder.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

   /** The character to use for quoted elements */
   private char quoteChar;
   
   /** The character to use for separating fields */
   private char separator;

   /** The BufferedReader source file */    
   private BufferedReader reader;
  
   /** Indicates if there is more data to be read */
   private boolean hasMoreLines  = true;

   /** The number of lines to skip at the start of the file */
   private int skipLines;

   /**
    * Set after the first read so the skipLines count is consumed only once.
    */
   private boolean headerSkipped;
   
   public CsvReader(Reader fileReader) { 
       this(fileReader, ',', '"', 0);
   }

   public CsvReader(Reader fileReader, char separator, char quoteChar, int line) {
	   this.reader = new BufferedReader(fileReader);
	   this.separator = separator;
	   this.quoteChar = quoteChar;
	   this.skipLines = line;
   }
   
   /** 
    * Reads the next line from the buffer and converts to a string array.
    *
    * @return a string array with each comma-separated element as a separate 
    * entry.
    *
    * @throws IOException if bad things happen during the read
    */
   public String[] readNext() throws IOException {

       String nextLine = readRawLine();
       // An empty line yields a single empty field, not an empty array.
       return hasMoreLines ? parseLine(nextLine) : null;
   }
   
   private String readRawLine() throws IOException {
	   if (!headerSkipped) {
		   for (int i = 0; i < skipLines; i++) {
			   reader.readLine();
		   }
		   headerSkipped = true;
	   }
	   
	   String nextLine = reader.readLine();
	   
	   if (nextLine == null) {
		   hasMoreLines = false;
		   return null;
	   }
	   
	   return hasMoreLines ? nextLine : null;
   }

   private String[] parseLine(String nextLine) throws IOException {

   if (nextLine == null) {
               return null;
   }

       List<String> tokensOnThisLine = new ArrayList<String>();
       StringBuffer sb = new StringBuffer();
       boolean inQuotes = false;
       // Loops again only while a quoted field is still open at the end of a line. If input ends
       // first, the fields gathered so far are returned.
       do {
           if(inQuotes) {
               // continuing a quoted section, re-append line separator
               sb.append("\n");
               nextLine = readRawLine();
               if (nextLine == null)
                   break;
           }
           for(int i = 0; i < nextLine.length(); i++) {

               char c = nextLine.charAt(i);
               if (c == quoteChar) {
            	   // Inside quotes a doubled quote char is one literal quote, so "a""b" becomes
            	   // a"b.
            	   if(inQuotes && nextLine.length() > (i+1) && nextLine.charAt(i+1) == quoteChar) {
            		   sb.append(nextLine.charAt(i+1));
                       i++;
                   } else {
                       inQuotes = !inQuotes;
                       
                       // A quote past index 2 with non-separator characters on both sides is also
                       // kept in the field text, and it still toggles the quoted state.
                       if(i>2 && nextLine.charAt(i-1) != this.separator && nextLine.length() > (i+1) && nextLine.charAt(i+1) != this.separator ) {
                           sb.append(c);
                       }
                   }
               }
               else if (c == separator && !inQuotes) {
                   tokensOnThisLine.add(sb.toString());
                   sb = new StringBuffer(); // start work on next token
               }
               else {
                   sb.append(c);
               }
           }
       } while (inQuotes);
       // The last field has no trailing separator, so it is added after the loop; a,,b gives a, an
       // empty field, and b.
       tokensOnThisLine.add(sb.toString());
       return (String[])tokensOnThisLine.toArray(new String[0]);
   }

   /** 
    * Closes the underlying reader.
    *
    * @throws IOException if the close fails
    */
   public void close() throws IOException{
       reader.close();
   }
}
