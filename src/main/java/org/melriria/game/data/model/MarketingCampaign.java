/*
 * Parcelable campaign offer whose instance fields are written and read by LazyParcelable
 * reflection; the static CREATOR and companion are left out because static fields are skipped.
 * Prices are looked up per currency: the country code maps to a currency code, and that code keys
 * the currencies map. The nested Companion formats amounts as text. The getters for price, crossed
 * price and savings fall back to 0 or an empty string when no entry exists for that currency.
 */
package org.melriria.game.data.model;

import kotlin.math.MathKt;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MarketingCampaign extends LazyParcelable
{
	public static final Companion companionInstance = new Companion((DefaultConstructorMarker)null);
	/**
	 * Android uses this static CREATOR to rebuild instances; it calls the no-argument constructor
	 * and then fills the fields.
	 */
	public static final LazyParcelable.Creator<MarketingCampaign> CREATOR = new LazyParcelable.Creator<>(MarketingCampaign.class);
	private String product = "";
	private Date date;
	private long endTime;
	/**
	 * Keyed by currency code, such as "EUR", the same value that currencyCode returns. There is no
	 * setter in this class, so entries are added through the map returned by getCurrencies.
	 */
	private final HashMap<String, Currency> currencies = new HashMap<>();
	private String country = "";
	/**
	 * This amount is added into the savings and shown by getSmartCaddieSubscription.
	 */
	private float smartCaddie;
	private String buyURL = "";

	/**
	 * Maps a two-letter country code to a currency code; any code not listed, including "" and
	 * "US", yields "USD". A null argument throws NullPointerException, as switching on a null
	 * String does. For example, "LI" gives "CHF" and "JP" gives "USD".
	 */
	public final String currencyCode(String locale) {


			switch(locale) {
				case "AD":
					return "EUR";
				case "AQ":
					return "NZD";
				case "AT":
					return "EUR";
				case "AU":
					return "AUD";
				case "BA":
					return "GBP";
				case "BE":
					return "EUR";
				case "BL":
					return "EUR";
				case "BV":
					return "NOK";
				case "CA":
					return "CAD";
				case "CC":
					return "AUD";
				case "CH":
				case "LI":
					return "CHF";
				case "CK":
					return "NZD";
				case "CX":
					return "AUD";
				case "CY":
					return "EUR";
				case "DE":
					return "EUR";
				case "DK":
				case "GL":
					return "DKK";
				case "EE":
					return "EUR";
				case "ES":
					return "EUR";
				case "EU":
					return "EUR";
				case "FI":
					return "EUR";
				case "FO":
					return "DKK";
				case "FR":
					return "EUR";
				case "GB":
					return "GBP";
				case "GF":
					return "EUR";
				case "GG":
					return "GBP";
				case "GP":
					return "EUR";
				case "GR":
					return "EUR";
				case "GS":
					return "GBP";
				case "IE":
					return "EUR";
				case "IM":
					return "GBP";
				case "IT":
					return "EUR";
				case "JE":
					return "GBP";
				case "KI":
					return "AUD";
				case "LT":
					return "EUR";
				case "LU":
					return "EUR";
				case "LV":
					return "EUR";
				case "MC":
					return "EUR";
				case "ME":
					return "EUR";
				case "MQ":
					return "EUR";
				case "MT":
					return "EUR";
				case "NF":
					return "AUD";
				case "NL":
					return "EUR";
				case "NO":
					return "NOK";
				case "NR":
					return "AUD";
				case "NU":
					return "NZD";
				case "NZ":
					return "NZD";
				case "PL":
					return "EUR";
				case "PM":
					return "EUR";
				case "PN":
					return "NZD";
				case "RE":
					return "EUR";
				case "SE":
					return "SEK";
				case "SH":
					return "GBP";
				case "SI":
					return "EUR";
				case "SJ":
					return "NOK";
				case "SK":
					return "EUR";
				case "SM":
					return "EUR";
				case "TK":
					return "NZD";
				case "TV":
					return "AUD";
				case "YT":
					return "EUR";
				default:
					return "USD";
			}
		}

	/**
	 * Savings are the crossed price minus the price plus smartCaddie, rounded to cents by scaling
	 * by 100, rounding to an int and dividing back. Crossed 199.99, price 149.99 and smartCaddie
	 * 9.99 give about 5999.0 after scaling, 5999 after rounding, and "59.99". Crossed 100, price
	 * 80 and smartCaddie 0 give "20". No entry for the country's currency yields "".
	 */
	public final String getSavings() {
		String savingsText;
		MarketingCampaign.Companion companion = companionInstance;
		Currency currency = currencies.get(currencyCode(country));
		if (currency == null)
		{
			savingsText = "";
		}
		else
		{
			float savings = MathKt.roundToInt((currency.getCrossedPrice() - currency.getPrice() +
					smartCaddie) * 100.0F) / 100.0F;
			savingsText = companion.format(savings);
		}

		return savingsText;
	}

	public final void setBuyURL(String buyURL) {
		Intrinsics.checkNotNullParameter(buyURL, "<set-?>");
		this.buyURL = buyURL;
	}

	public final void setCountry(String country) {
		Intrinsics.checkNotNullParameter(country, "<set-?>");
		this.country = country;
	}

	public final void setProduct(String product) {
		Intrinsics.checkNotNullParameter(product, "<set-?>");
		this.product = product;
	}

	public final String getBuyURL() {
		return this.buyURL;
	}

	public final String getCountry() {
		return this.country;
	}

	/**
	 * A missing currency entry formats 0, giving "0".
	 */
	public final String getCrossedPrice()
	{
		Companion companionInstance = MarketingCampaign.companionInstance;
		MarketingCampaign.Currency currency = currencies.get(currencyCode(this.country));
		float crossedPrice = 0.0F;
		if (currency != null)
		{
			crossedPrice = currency.getCrossedPrice();
		}

		return companionInstance.format(crossedPrice);
	}


	public final HashMap<String, Currency> getCurrencies() {
		return this.currencies;
	}


	/**
	 * The sign follows the currency code: "fr", "kr", "€" or "£", and "$" for every other code,
	 * including AUD, CAD and NZD.
	 */
	public final String getCurrencySign() {
		String sign;
		switch(this.currencyCode(this.country)) {
			case "CHF":
				sign = "fr";
				break;
			case "DKK":
			case "NOK":
			case "SEK":
				sign = "kr";
				break;
			case "EUR":
				sign = "€";
				break;
			case "GBP":
				sign = "£";
				break;
			default:
				sign = "$";
		}

		return sign;
	}


	public final Date getDate() {
		return this.date;
	}


	public final long getEndTime() {
		return this.endTime;
	}


	/**
	 * Formats the price for the country's currency, or "0" when there is no entry.
	 */
	public final String getPrice()
	{
		Companion companionInstance = MarketingCampaign.companionInstance;
		MarketingCampaign.Currency currency = currencies.get(currencyCode(country));
		float price = currency != null ? currency.getPrice() : 0.0F;
		return companionInstance.format(price);
	}


	public final String getProduct() {
		return this.product;
	}


	public final float getSmartCaddie() {
		return this.smartCaddie;
	}


	/**
	 * Country "FR" with smartCaddie 4.99 gives "€4.99", and with 5.0 gives "€5".
	 */
	public final String getSmartCaddieSubscription() {
		String currencySign = this.getCurrencySign();
		return currencySign + companionInstance.format(this.smartCaddie);
	}


	public final void setDate(Date date) {
		this.date = date;
	}


	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public final void setSmartCaddie(float smartCaddie) {
		this.smartCaddie = smartCaddie;
	}


	public static final class Companion
	{
		private Companion() {
		}


		// whole amounts without decimals, others with two
		private final String format(float amount) {
			// Locale.US keeps the decimal separator a dot whatever the device locale.
			Locale locale = Locale.US;
			// Whole amounts use "%.0f" and others "%.2f": 20.0 gives "20", 12.5 gives "12.50", and
			// 3.456 gives "3.46".
			String pattern = amount % (float)1 == 0.0F ? "%.0f" : "%.2f";
			Object[] args = new Object[]{amount};
			String formatted = String.format(locale, pattern, Arrays.copyOf(args, args.length));
			Intrinsics.checkNotNullExpressionValue(formatted, "format(locale, format, *args)");
			return formatted;
		}


		/**
		 * The marker argument is ignored; this constructor only delegates to the private one.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}


	/**
	 * One currency's current and crossed prices. It is serialized whole when the campaign is
	 * parceled, because the HashMap holding it is written as a Serializable.
	 */
	public static final class Currency implements Serializable
	{
		private String code = "";
		private float crossedPrice;
		private float price;
		public static final long serialVersionUID = 2491826803824360105L;
		public static final Currency.Companion Companion = new Currency.Companion((DefaultConstructorMarker)null);

		public final void setCode(String code) {
			Intrinsics.checkNotNullParameter(code, "<set-?>");
			this.code = code;
		}

		public final String getCode() {
			return this.code;
		}


		public final float getCrossedPrice() {
			return this.crossedPrice;
		}


		public final float getPrice() {
			return this.price;
		}


		public final void setCrossedPrice(float crossedPrice) {
			this.crossedPrice = crossedPrice;
		}


		public final void setPrice(float price) {
			this.price = price;
		}


		public static final class Companion {
			private Companion() {
			}


			public Companion(DefaultConstructorMarker marker) {
				this();
			}
		}
	}
}
