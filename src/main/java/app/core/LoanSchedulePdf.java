package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import b.a.b.b1.l2;
import b.a.b.b1.p2;
import b.a.b.b1.t3;
import b.a.b.b1.x0;
import b.a.b.b1.y2;
import b.a.b.h;
import b.a.b.i0;
import b.a.b.j0;
import b.a.b.k;
import b.a.b.m;
import b.a.b.p;
import b.a.b.q;
import b.a.b.t;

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
	 * Each public wrapper differs only in Div: 100 yearly, 200 half-yearly, 400 quarterly, 1200
	 * monthly. n counts periods, not years.
	 */
	public static Double calcYearlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		// The BigDecimal goes back to Double through its string form, so the 2-decimal rounding
		// survives the conversion.
		return Double.valueOf(computeInstallment(bP, bN, bR, 100.0).toString());
	}
	public static Double calcHalfYearlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 200.0).toString());
	}
	public static Double calcQuarterlyInstallment(Double P, Double r, int n) 
	{
	    BigDecimal bP = BigDecimal.valueOf(P);
	    BigDecimal bN = BigDecimal.valueOf(n);
	    BigDecimal bR = BigDecimal.valueOf(r);
		return Double.valueOf(computeInstallment(bP, bN, bR, 400.0).toString());
	}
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
	    BigDecimal R = r.divide(new BigDecimal(Div), MathContext.DECIMAL128);
	    if (R.signum() == 0)
	    	return P.divide(n, 2, BigDecimal.ROUND_HALF_EVEN);
	    BigDecimal AQ = P.multiply(R, MathContext.DECIMAL128);
	    BigDecimal BQ = BigDecimal.ONE.add( R) .pow(n.intValue(), MathContext.DECIMAL128);
	    BigDecimal CQ = (BigDecimal.ONE.add(R).pow(n.intValue(), MathContext.DECIMAL128).subtract(BigDecimal.ONE));
	    BigDecimal DQ = AQ.multiply(BQ);
	    // The result is rounded to 2 decimals with HALF_EVEN, so the schedule's last balance can
	    // drift a few paise from zero.
	    BigDecimal installment = DQ.divide(CQ,2,BigDecimal.ROUND_HALF_EVEN );
        return installment;
	}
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
			// Output goes to a public "jMobile" directory. mkdirs is needed because
			// FileOutputStream fails when the parent folder is missing.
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
			k document = new k(i0.a);
			document.a(10,10,10,10);
			t3 writer = t3.a(document, foutstream);

			PageHeader event = new PageHeader();			
			event.attachContext(context);
			event.setTitle(Title);
			if (Logo!=null)
			{
				event.setLogo(Logo);
			}
			// The header event must be registered before the document is opened so that it also
			// fires for the first page.
			writer.a(event);
			if (document.k() == false) 
			{ 
	            document.d(); 
	        }

//			Title
    		p FontTitle = q.a("Times-Bold", 16);
			h titleChunk = new h("Loan Repayment Schedule", FontTitle);
			j0 paraGraph = new j0(titleChunk);
			paraGraph.a(1);
			document.a(paraGraph);
			
    		p FontHead = q.a("Courier-Bold", 14);
    		DecimalFormat df = new DecimalFormat("#0.00");
			h Info = new h(" Loan Amount     : " + df.format(LoanAmount) + "\n",FontHead);
			Info.a(" Interest Rate   : " + df.format(InterestRate) + "\n");
			Info.a(" Rayment Period  : " + PaymentPeriod+ "\n");
			Info.a(" Installment Amt : " + df.format(Installment) + "\n");
			Info.a(" ");
			document.a(new j0(Info));
			
			//Schedule table
			p2 DetailTable = new p2(5);
			DetailTable.d(100); 
		    DetailTable.f(5);
		    l2 dCell = null;
		    dCell = new l2();
		    dCell.a(false);
		    
			h Head1 = new h("Sr. No",FontHead);
			j0 paraHead1 = new j0(Head1);
			paraHead1.a(1);
			dCell = new l2();
			dCell.h(4);
    		dCell.a((m)paraHead1);
    		DetailTable.a(dCell);

			h Head2 = new h("Payment",FontHead);
			j0 paraHead2 = new j0(Head2);
			paraHead2.a(1);
			dCell = new l2();
			dCell.h(4);
			dCell.n(5);
    		dCell.a((m)paraHead2);
    		DetailTable.a(dCell);

			h Head3 = new h("Interest",FontHead);
			j0 paraHead3 = new j0(Head3);
			paraHead3.a(1);
			dCell = new l2();
			dCell.h(4);
			dCell.n(5);
    		dCell.a((m)paraHead3);
    		DetailTable.a(dCell);

			h Head4 = new h("Principal",FontHead);
			j0 paraHead4 = new j0(Head4);
			paraHead4.a(1);
			dCell = new l2();
			dCell.h(4);
			dCell.n(5);
    		dCell.a((m)paraHead4);
    		DetailTable.a(dCell);

			h Head5 = new h("Balance",FontHead);
			j0 paraHead5 = new j0(Head5);
			paraHead5.a(1);
			dCell = new l2();
			dCell.h(4);
			dCell.n(5);
    		dCell.a((m)paraHead5);
    		DetailTable.a(dCell);
			    		    		

    		Double lrInterest = new Double(0);
    		Double lrPrincipal = new Double(0);
			
    		p FontDetails = q.a("Courier", 12);
    		Double bal = LoanAmount;
			for (i=1;i<=RowsCount;i++)
	        {	
				// The interest divisor must match the one used to compute Installment. Any
				// RepayFreq other than M, Q, H or Y leaves lrInterest at the previous row's value,
				// which is 0 on the first row.
				switch (RepayFreq) 
				{ 
				case "M": 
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
				
				// Principal is whatever the fixed installment leaves after interest, so the
				// interest share shrinks and the principal share grows as bal falls.
				lrPrincipal = Installment - lrInterest;
				
				bal = bal - lrPrincipal;
				

	            h Row11 = new h(String.valueOf(i) , FontDetails); 
	            j0 paraRow11 = new j0(Row11);
	            paraRow11.a(1);
	            dCell = new l2();
	    		dCell.a((m)paraRow11);
	    		DetailTable.a(dCell);

	            h Row12 = new h(df.format(Installment) , FontDetails); 
	            j0 paraRow12 = new j0(Row12);
	            paraRow12.a(2);
	            dCell = new l2();
				dCell.n(5);
	    		dCell.a((m)paraRow12);
	    		DetailTable.a(dCell);

	            h Row13 = new h(df.format(lrInterest) , FontDetails); 
	            j0 paraRow13 = new j0(Row13);
	            paraRow13.a(2);
	            dCell = new l2();
				dCell.n(5);
	    		dCell.a((m)paraRow13);
	    		DetailTable.a(dCell);


	            h Row14 = new h(df.format(lrPrincipal) , FontDetails); 
	            j0 paraRow14 = new j0(Row14);
	            paraRow14.a(2);
	            dCell = new l2();
				dCell.n(5);
	    		dCell.a((m)paraRow14);
	    		DetailTable.a(dCell);

	            h Row15 = new h(df.format(bal) , FontDetails); 
	            j0 paraRow15 = new j0(Row15);
	            paraRow15.a(2);
	            dCell = new l2();
				dCell.n(5);
	    		dCell.a((m)paraRow15);
	    		DetailTable.a(dCell);

	        }			
			document.a(DetailTable);
	        /* Close the PDF document */ 
	        document.close(); 

	        // A Uri is returned only when the whole document was written. Any exception is only
	        // logged and the caller receives null.
	        finalURI = Uri.fromFile(file); 

		} 
		catch (Exception Ex) 
		{ 
			Log.d("FileCreate", Ex.toString()); 
			
		} 
		return finalURI;
	}
	
	/**
	 * fromDate is mutated: on return it holds the start date advanced by the whole months counted.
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
	        start.add(Calendar.MONTH, months);
	        
	    } while (start.compareTo(end) <= 0);

	    months--;
	    
	    //Calculate Days
	    timeDifference = end.getTimeInMillis() - fromDate.getTimeInMillis();
        daysDiff = timeDifference / (1000 * 60 * 60 * 24);

        String Result[] = new String[3];
        
	    Double YrV,MoV;
        // months is split into groups of 3, not 12, and Result[0] holds the group count. Integer
        // division already floors before Math.floor runs. Example: 7 months gives 2 and 1.
        YrV = Math.floor(months / 3);
        MoV = Math.floor(months - (YrV * 3));
    	Result[0] = String.valueOf((int)Math.floor(YrV));
    	Result[1] = String.valueOf(MoV.intValue());
    	Result[2] = String.valueOf((int)daysDiff);
    	return Result;
	}
	class PageHeader extends y2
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

		
		@Override
		public void a(t3 writer, k document) 
        {
        try {
			x0 cb = writer.n();
		    // Head
        	x0 head = cb;
    		// The frame is inset 5 units from each page edge, so its width and height are the page
    		// size minus 10.
    		head.a(5,
    				5,
    				document.j().E() - 10,
    				document.j().z() - 10);
        	head.R();
	        p2 headerTable = new p2(1);
	        headerTable.d(100);
	        
	        // Only a bitmap logo is drawn; a null Logo or any other drawable leaves the header with
	        // just the title.
	        l2 cell;
	        if (Logo instanceof BitmapDrawable) {
	        Bitmap bitmap = ((BitmapDrawable)Logo).getBitmap();
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        byte[] byteArray = stream.toByteArray();
	        t logo = t.b(byteArray);

	        logo.k(24);
	        logo.d(5);
	        cell = new l2();
	        cell.b(b.a.b.e.b_4);
	        cell.e(5);
	        cell.a((m)logo);
	        headerTable.a(cell);
	        }

	        p FontHead = q.a("Times-Bold", 16);
			h titleChunk = new h((getTitle()) + "\n",FontHead);
			titleChunk.a("______________________________________________________________________\n");
			j0 paraGraph = new j0(titleChunk);
			paraGraph.a(1);

	        cell = new l2();
	        cell.b(b.a.b.e.b_4);
	        cell.e(5);
	        cell.a((m)paraGraph);
	        headerTable.a(cell);

	        document.a(headerTable);

        }catch (Exception e) {
			Log.d("PageHeader", e.toString());
		}
        }
	}
}
