package pl.zallatia.android.opt.domain.model;

/**
 * Unit price of a list row: net and gross in the local currency, and the same in the document
 * currency. Pooled instances keep their last values, so callers set what they read.
 */
public class Price {
	/**
	 * Plain doubles stored exactly as given, with no rounding. A new instance starts at 0 in every
	 * field, but a pooled one does not.
	 */
	private double _netPrice;
	private double _grossPrice;
	private double _currencyNetPrice;
	private double _currencyGrossPrice;

	public double getNetPrice() {
		return _netPrice;
	}

	public void setNetPrice(double netPrice) {
		_netPrice = netPrice;
	}

	public double getGrossPrice() {
		return _grossPrice;
	}

	public void setGrossPrice(double grossPrice) {
		_grossPrice = grossPrice;
	}

	public double getCurrencyNetPrice() {
		return _currencyNetPrice;
	}

	public void setCurrencyNetPrice(double currencyNetPrice) {
		_currencyNetPrice = currencyNetPrice;
	}

	public double getCurrencyGrossPrice() {
		return _currencyGrossPrice;
	}

	public void setCurrencyGrossPrice(double currencyGrossPrice) {
		_currencyGrossPrice = currencyGrossPrice;
	}
}
