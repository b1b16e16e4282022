/*
 * Computes loan installments with the annuity formula in BigDecimal arithmetic and writes a
 * repayment schedule as an A4 PDF through the iText (com.lowagie) library. A caller computes the
 * installment with one of the calc methods and passes it to createSchedulePdf. That method walks
 * the balance period by period in double arithmetic and adds one five-cell table row per period.
 * The inner PageHeader is registered as a page event, so at the start of each page it draws a
 * border, an optional logo and the title. diffYearsMonthsDays is a separate date helper that
 * splits a span into months and days.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LoanSchedulePdf {
	/**
	 * The four calc methods differ only in the divisor they pass, which is 100 times the periods
	 * per year. Here 100 applies the full annual rate r to each period; the two-place result is
	 * returned through its string form.
	 */
	public static Double calcYearlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 100.0).toString());
	}
	/**
	 * Divisor 200: r=10 gives a rate of 0.05 per half-year.
	 */
	public static Double calcHalfYearlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 200.0).toString());
	}
	/**
	 * Divisor 400: r=12 gives 0.03 per quarter.
	 */
	public static Double calcQuarterlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 400.0).toString());
	}
	/**
	 * Divisor 1200: r=12 gives 0.01 per month.
	 */
	public static Double calcMonthlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 1200.0).toString());
	}
	/**
	 * Standard annuity formula: installment = P*R*(1+R)^n / ((1+R)^n - 1), where R is the
	 * percentage rate divided by Div. Div is 100 times the number of periods per year. Example:
	 * P=100000, r=12, Div=1200 gives R=0.01; with n=12 the installment is 8884.88. A zero rate
	 * gives P divided by n.
	 */
	private static BigDecimal computeInstallment(BigDecimal P, BigDecimal n, BigDecimal r, Double Div)  
	{
	    // DECIMAL128 keeps 34 significant digits for the rate and the power below; only the final
	    // division is cut to two places.
	    BigDecimal R = r.divide(new BigDecimal(Div), MathContext.DECIMAL128);
	    // A zero rate would make the formula 0/0, so the principal is split evenly instead, e.g.
	    // 1200 over 12 gives 100.00. With n=0, both this branch and the final division divide by
	    // zero and throw ArithmeticException.
	    if (R.signum() == 0)
	    	return P.divide(n, 2, BigDecimal.ROUND_HALF_EVEN);
	    BigDecimal AQ = P.multiply(R, MathContext.DECIMAL128);
	    BigDecimal BQ = BigDecimal.ONE.add( R) .pow(n.intValue(), MathContext.DECIMAL128);
	    // CQ repeats the BQ power and subtracts one, giving (1+R)^n - 1; n.intValue() is exact
	    // because n comes from an int.
	    BigDecimal CQ = (BigDecimal.ONE.add(R).pow(n.intValue(), MathContext.DECIMAL128).subtract(BigDecimal.ONE));
	    BigDecimal DQ = AQ.multiply(BQ);
	    BigDecimal installment = DQ.divide(CQ,2,BigDecimal.ROUND_HALF_EVEN );
        return installment;
	}
	/**
	 * Returns a file Uri to the finished PDF, or null when any exception is thrown, since the
	 * catch only logs it. Installment is used as given and never recomputed. RepayFreq must be
	 * "M", "Q", "H" or "Y". Any other value leaves lrInterest at its previous value, which is 0 on
	 * the first row, and a null value throws in the switch and ends in the catch.
	 */
	public Uri createSchedulePdf(Context context,Drawable Logo,String Title,Double LoanAmount,Double Installment,Double InterestRate,int PaymentPeriod,String RepayFreq)
	{
		Uri finalURI=null;
		try		 
		{ 
			int i; 	 
			int RowsCount = PaymentPeriod; 
			String fileName; 
			SimpleDateFormat formatDate=null; 
			FileOutputStream foutstream;
			File SDCardRoot = new File(Environment.getExternalStoragePublicDirectory("jMobile").toString());
			if (!SDCardRoot.exists()) 
			{ 
				SDCardRoot.mkdirs();
			}
			// The name carries a timestamp with 24-hour "HH". Two calls in the same second map to
			// the same file.
			formatDate=new SimpleDateFormat("ddMMyyyy_HHmmss");
			Date objDate = new Date();
			fileName = "/" + "TempFile" + "_" + formatDate.format(objDate) + ".pdf";
			File file = new File(SDCardRoot + fileName);
			if (file.exists())
			{
				file.createNewFile();
			    file.setReadable(true);
			}
			// The stream is opened in overwrite mode, so a name collision replaces the existing
			// bytes.
			foutstream = new FileOutputStream(file,false);
			Document document = new Document(PageSize.A4);
			document.setMargins(10,10,10,10);
			PdfWriter writer = PdfWriter.getInstance(document, foutstream);

			PageHeader event = new PageHeader();			
			event.attachContext(context);
			event.setTitle(Title);
			if (Logo!=null)
			{
				event.setLogo(Logo);
			}
			// The event is set before document.open so the first page also gets the border and
			// header.
			writer.setPageEvent(event);
			if (document.isOpen() == false) 
			{ 
	            document.open(); 
	        }

//			Title
    		Font FontTitle = FontFactory.getFont("Times-Bold", 16);
			Chunk titleChunk = new Chunk("Loan Repayment Schedule", FontTitle);
			Paragraph paraGraph = new Paragraph(titleChunk);
			paraGraph.setAlignment(Element.ALIGN_CENTER);
			document.add(paraGraph);
			
    		Font FontHead = FontFactory.getFont("Courier-Bold", 14);
    		// Prints two fixed decimals with at least one integer digit, e.g. 0.5 prints as 0.50.
    		DecimalFormat df = new DecimalFormat("#0.00");
			Chunk Info = new Chunk(" Loan Amount     : " + df.format(LoanAmount) + "\n",FontHead);
			Info.append(" Interest Rate   : " + df.format(InterestRate) + "\n");
			Info.append(" Rayment Period  : " + PaymentPeriod+ "\n");
			Info.append(" Installment Amt : " + df.format(Installment) + "\n");
			Info.append(" ");
			document.add(new Paragraph(Info));
			
			//Schedule table
			PdfPTable DetailTable = new PdfPTable(5);
			DetailTable.setWidthPercentage(100); 
		    DetailTable.setSpacingBefore(5);
		    PdfPCell dCell = null;
		    dCell = new PdfPCell();
		    dCell.setNoWrap(false);
		    
			Chunk Head1 = new Chunk("Sr. No",FontHead);
			Paragraph paraHead1 = new Paragraph(Head1);
			paraHead1.setAlignment(Element.ALIGN_CENTER);
			dCell = new PdfPCell();
			dCell.setPadding(4);
    		dCell.addElement(paraHead1);
    		DetailTable.addCell(dCell);

			Chunk Head2 = new Chunk("Payment",FontHead);
			Paragraph paraHead2 = new Paragraph(Head2);
			paraHead2.setAlignment(Element.ALIGN_CENTER);
			dCell = new PdfPCell();
			dCell.setPadding(4);
			dCell.setPaddingRight(5);
    		dCell.addElement(paraHead2);
    		DetailTable.addCell(dCell);

			Chunk Head3 = new Chunk("Interest",FontHead);
			Paragraph paraHead3 = new Paragraph(Head3);
			paraHead3.setAlignment(Element.ALIGN_CENTER);
			dCell = new PdfPCell();
			dCell.setPadding(4);
			dCell.setPaddingRight(5);
    		dCell.addElement(paraHead3);
    		DetailTable.addCell(dCell);

			Chunk Head4 = new Chunk("Principal",FontHead);
			Paragraph paraHead4 = new Paragraph(Head4);
			paraHead4.setAlignment(Element.ALIGN_CENTER);
			dCell = new PdfPCell();
			dCell.setPadding(4);
			dCell.setPaddingRight(5);
    		dCell.addElement(paraHead4);
    		DetailTable.addCell(dCell);

			Chunk Head5 = new Chunk("Balance",FontHead);
			Paragraph paraHead5 = new Paragraph(Head5);
			paraHead5.setAlignment(Element.ALIGN_CENTER);
			dCell = new PdfPCell();
			dCell.setPadding(4);
			dCell.setPaddingRight(5);
    		dCell.addElement(paraHead5);
    		DetailTable.addCell(dCell);
			    		    		

    		Double lrInterest = new Double(0);
    		Double lrPrincipal = new Double(0);
			
    		Font FontDetails = FontFactory.getFont("Courier", 12);
    		Double bal = LoanAmount;
			// Adds one row per period from 1 to PaymentPeriod; zero or a negative count yields a
			// table with only the header.
			for (i=1;i<=RowsCount;i++)
	        {	
				switch (RepayFreq) 
				{ 
				case "M": 
						// Interest for the period is charged on the opening balance. Example: a
						// balance of 100000 at rate 12 with Installment 8884.88 gives interest
						// 1000.00, principal 7884.88 and a new balance of 92115.12.
						lrInterest = bal * InterestRate / 1200.0;
	                   	break;

				case "Q": 
						lrInterest = bal * InterestRate / 400.0;
	                   	break;

				case "H": 
						lrInterest = bal * InterestRate / 200.0;
	                   	break;

				case "Y": 
						lrInterest = bal * InterestRate / 100.0;
	                   	break;
				}
				
				// The installment was rounded to two places, so the balance on the last row can
				// sit a few hundredths away from zero.
				lrPrincipal = Installment - lrInterest;
				
				bal = bal - lrPrincipal;
				

	            // Cell order here must match the header: number, payment, interest, principal,
	            // balance.
	            Chunk Row11 = new Chunk(String.valueOf(i) , FontDetails); 
	            Paragraph paraRow11 = new Paragraph(Row11);
	            paraRow11.setAlignment(Element.ALIGN_CENTER);
	            dCell = new PdfPCell();
	    		dCell.addElement(paraRow11);
	    		DetailTable.addCell(dCell);

	            Chunk Row12 = new Chunk(df.format(Installment) , FontDetails); 
	            Paragraph paraRow12 = new Paragraph(Row12);
	            paraRow12.setAlignment(Element.ALIGN_RIGHT);
	            dCell = new PdfPCell();
				dCell.setPaddingRight(5);
	    		dCell.addElement(paraRow12);
	    		DetailTable.addCell(dCell);

	            Chunk Row13 = new Chunk(df.format(lrInterest) , FontDetails); 
	            Paragraph paraRow13 = new Paragraph(Row13);
	            paraRow13.setAlignment(Element.ALIGN_RIGHT);
	            dCell = new PdfPCell();
				dCell.setPaddingRight(5);
	    		dCell.addElement(paraRow13);
	    		DetailTable.addCell(dCell);


	            Chunk Row14 = new Chunk(df.format(lrPrincipal) , FontDetails); 
	            Paragraph paraRow14 = new Paragraph(Row14);
	            paraRow14.setAlignment(Element.ALIGN_RIGHT);
	            dCell = new PdfPCell();
				dCell.setPaddingRight(5);
	    		dCell.addElement(paraRow14);
	    		DetailTable.addCell(dCell);

	            Chunk Row15 = new Chunk(df.format(bal) , FontDetails); 
	            Paragraph paraRow15 = new Paragraph(Row15);
	            paraRow15.setAlignment(Element.ALIGN_RIGHT);
	            dCell = new PdfPCell();
				dCell.setPaddingRight(5);
	    		dCell.addElement(paraRow15);
	    		DetailTable.addCell(dCell);

	        }			
			// The table is added whole; iText breaks it across pages, and each new page runs
			// onStartPage.
			document.add(DetailTable);
	        /* Close the PDF document */ 
	        document.close(); 

	        finalURI = Uri.fromFile(file); 

		} 
		catch (Exception Ex) 
		{ 
			// The error is only logged, so finalURI stays null and the caller sees no exception.
			Log.d("FileCreate", Ex.toString()); 
			
		} 
		return finalURI;
	}
	
	/**
	 * Counts whole calendar months from fromDate to toDate, then the leftover days, and moves the
	 * caller's fromDate to the start of the last whole month. The result holds months/3, months%3
	 * and the days, as strings. Example: 10 Jan to 25 Mar gives 2 months, so "0" and "2". When
	 * toDate is before fromDate, months is 0 and the days come out negative.
	 */
	public static String[] diffYearsMonthsDays(Calendar fromDate,Calendar toDate) 
	{
		
	    Calendar start = Calendar.getInstance();
	    Calendar end = Calendar.getInstance();
	    Calendar bkupDate = Calendar.getInstance();
	    
	    start.setTimeInMillis(fromDate.getTimeInMillis());
	    end.setTimeInMillis(toDate.getTimeInMillis());

	    // Calculate Days
	    long timeDifference = end.getTimeInMillis() - start.getTimeInMillis();
        long daysDiff = timeDifference / (1000 * 60 * 60 * 24);
	    
	    //Calculate Months
	    bkupDate.setTimeInMillis(fromDate.getTimeInMillis());
	    int months=0;
	    // The loop adds months to the original date until it passes end. The decrement
	    // afterwards keeps the last month that did not overshoot. Example: 10 Jan to 25 Mar gives
	    // 2 months, and fromDate becomes 10 Mar.
	    do
	    {
	        fromDate.setTimeInMillis(start.getTimeInMillis());
	    	months++;
	        start.setTimeInMillis(bkupDate.getTimeInMillis());
	        // Each candidate is the original date plus months, not the previous candidate plus
	        // one, so month-end clamping does not build up. From 31 Jan the candidates are 28 or
	        // 29 Feb, then 31 Mar.
	        start.add(Calendar.MONTH, months);
	        
	    } while (start.compareTo(end) <= 0);

	    months--;
	    
	    //Calculate Days
	    timeDifference = end.getTimeInMillis() - fromDate.getTimeInMillis();
        // Days are whole 24-hour spans truncated toward zero, so a span shortened by a
        // daylight-saving change can count one day fewer.
        daysDiff = timeDifference / (1000 * 60 * 60 * 24);

        String Result[] = new String[3];
        
	    Double YrV,MoV;
        // months / 3 is integer division, so the floor changes nothing; e.g. 7 months gives "2"
        // and "1".
        YrV = Math.floor(months / 3);
        MoV = Math.floor(months - (YrV * 3));
    	Result[0] = String.valueOf((int)Math.floor(YrV));
    	Result[1] = String.valueOf(MoV.intValue());
    	Result[2] = String.valueOf((int)daysDiff);
    	return Result;
	}
	/**
	 * Page event that decorates each page as it starts; the title and logo must be set before the
	 * writer begins pages.
	 */
	class PageHeader extends PdfPageEventHelper
	{
		String Title;
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		Drawable Logo;
		public void attachContext(Context ctx)
		{
			// The header does not use the context.
		}

		public void setLogo(Drawable image)
		{
			Logo = image;
		}

		
		/**
		 * Runs as each page starts. It strokes a border, then adds a one-column table holding the
		 * logo cell, when there is one, and the title cell, so the table lands at the top of the
		 * page body. Any exception is logged and the page continues without the header.
		 */
		@Override
		public void onStartPage(PdfWriter writer, Document document) 
        {
        try {
		    // Head
        	PdfContentByte head = writer.getDirectContent();
    		// The rectangle starts at (5,5) and is 10 points narrower and shorter than the page,
    		// leaving a 5-point margin on every side.
    		head.rectangle(5,
    				5,
    				document.getPageSize().getWidth() - 10,
    				document.getPageSize().getHeight() - 10);
        	head.stroke();
	        PdfPTable headerTable = new PdfPTable(1);
	        headerTable.setWidthPercentage(100);
	        
	        // Only a bitmap logo is drawn; a null Logo or any other drawable leaves the header with
	        // just the title.
	        PdfPCell cell;
	        if (Logo instanceof BitmapDrawable) {
	        Bitmap bitmap = ((BitmapDrawable)Logo).getBitmap();
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // The bitmap is re-encoded as PNG bytes for Image.getInstance; PNG is lossless, so the
	        // quality argument has no effect.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        byte[] byteArray = stream.toByteArray();
	        Image logo = Image.getInstance(byteArray);

	        logo.scalePercent(24);
	        logo.setAlignment(5);
	        cell = new PdfPCell();
	        // White borders keep the header cells' frames from showing on the page.
	        cell.setBorderColor(Color.WHITE);
	        cell.setBorderWidth(5);
	        cell.addElement(logo);
	        headerTable.addCell(cell);
	        }

	        Font FontHead = FontFactory.getFont("Times-Bold", 16);
			Chunk titleChunk = new Chunk(getTitle() + "\n",FontHead);
			titleChunk.append("______________________________________________________________________\n");
			Paragraph paraGraph = new Paragraph(titleChunk);
			paraGraph.setAlignment(Element.ALIGN_CENTER);

	        cell = new PdfPCell();
	        cell.setBorderColor(Color.WHITE);
	        cell.setBorderWidth(5);
	        cell.addElement(paraGraph);
	        headerTable.addCell(cell);

	        document.add(headerTable);

        }catch (Exception e) {
			Log.d("PageHeader", e.toString());
		}
        }
	}
}
