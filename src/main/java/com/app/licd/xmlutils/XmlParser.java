/*
 * Three pull-parser methods walk an XML stream event by event, remembering the most recent text
 * node and, at each closing tag whose name matches (ignoring case), appending that text to a list.
 * parse returns image URIs, fills the caller's date list and sets ImageDownloader.latestStrip.
 * newsParse fills four caller lists. parseArchiveData returns thumbnails and appends dates and
 * titles to static lists on ImageDownloader. A parse or read error is printed and the method keeps
 * whatever it collected before the error.
 */
package com.app.licd.xmlutils;

import com.app.licd.networkutils.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser 
{
	public ArrayList<String> parse(InputStream is, ArrayList<String> imageDate, String latestStrip)
	{
		ArrayList<String> imageUri = new ArrayList<String>();
		// Holds the text of the last TEXT event; an element with no text of its own receives
		// whatever text came before it, which may be whitespace between tags.
		String text = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			 
			while( eventType != XmlPullParser.END_DOCUMENT ) 
			 {
			 	
				// Null for TEXT events; it is read only in the END_TAG branch, where the parser
				// sets it.
				String tagname = parser.getName();
				switch( eventType ) 
				{
							case XmlPullParser.TEXT:
								text = parser.getText();
								break;
								
							case XmlPullParser.END_TAG:
								if(tagname.equalsIgnoreCase("latest_strip")) 
								{
									// Overwritten by each latest_strip element, so the last one in
									// the document wins.
									ImageDownloader.latestStrip = text;
								}
						        if(tagname.equalsIgnoreCase("image")) 
						        {
									imageUri.add(text);
						        }
						        if(tagname.equalsIgnoreCase("date")) 
						        {
						        	System.out.println("Parsed Date :: " + text);
						        	// Entries go into the caller's list in document order, so
						        	// dates and image URIs line up by index only when each item
						        	// has both tags.
						        	imageDate.add(text);
						            
						        }
								break;
								
							  default:
			        			break;
					}
				// START_TAG and other events fall to default and are skipped; only the move to the
				// next event happens.
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		}
			 catch (IOException e) {
			e.printStackTrace();
		}
		return imageUri;
	}
	
	/**
	 * Returns nothing: results go into the four lists the caller passes, in document order, so
	 * they share indexes only when each entry has every tag.
	 */
	public void newsParse(InputStream is, ArrayList<String> newsContent, ArrayList<String> newsTitle,
								ArrayList<String> newsDate, ArrayList<String> avatars)
	{
		String text=null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			 
			while( eventType != XmlPullParser.END_DOCUMENT ) 
			 {
			 	
				String tagname = parser.getName();
				switch( eventType ) 
				{
							case XmlPullParser.TEXT:
								text = parser.getText();
								break;
								
							case XmlPullParser.END_TAG:
								
								if(tagname.equalsIgnoreCase("content")) 
								{
									newsContent.add(text);
								}
								if(tagname.equalsIgnoreCase("date")) 
								{
									newsDate.add(text);
								}
						        if(tagname.equalsIgnoreCase("title")) 
						        {
						        	System.out.println("Parsed Date :: " + text);
									newsTitle.add(text);
						        }
						        if(tagname.equalsIgnoreCase("avatar")) 
						        {
									avatars.add(text);
						        }
								break;
								
							  default:
			        			break;
					}
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		}
			 catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dates and titles go to the static lists on ImageDownloader, which this method never clears,
	 * so repeated calls append to earlier results while the returned list is new each time.
	 */
	public ArrayList<String> parseArchiveData(InputStream is)
	{
		ArrayList<String> archiveImageUri = new ArrayList<String>();
		String text = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			 
			while( eventType != XmlPullParser.END_DOCUMENT ) 
			 {
			 	
				String tagname = parser.getName();
				switch( eventType ) 
				{
							case XmlPullParser.TEXT:
								text = parser.getText();
								break;
								
							case XmlPullParser.END_TAG:
								
								if(tagname.equalsIgnoreCase("thumbnail")) 
								{
									archiveImageUri.add(text);
								}
								if(tagname.equalsIgnoreCase("startDate")) 
								{
									ImageDownloader.archiveImageDates.add(text);
								}
						        if(tagname.equalsIgnoreCase("title")) 
						        {
						        	ImageDownloader.archiveTitles.add(text);
						        }
								break;
								
							  default:
			        			break;
					}
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		}
			 catch (IOException e) {
			e.printStackTrace();
		}
		return archiveImageUri;
	}
}
