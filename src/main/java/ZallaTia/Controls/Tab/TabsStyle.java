package ZallaTia.Controls.Tab;

/**
 * Typ wyglądu zakładek.
 */
public enum TabsStyle 
{
		/// <summary>
        /// Nieznany typ wygładu.
        /// </summary>
        Unknown(0),

        /// <summary>
        /// Standardowy wygląd.
        /// </summary>
        Normal(1),
        
        /// <summary>
        /// Zakładki niewidoczne.
        /// </summary>
        Hidden(2),

        /// <summary>
        /// Zakładki w stylu Circles.
        /// </summary>
        Circles(3),
        
        /// <summary>
        /// Zakładki zaokrąglone od lewej do prawej strony, zgrupowane. 
        /// </summary>
        ToggleButtons(4),

        /// <summary>
        /// Zakładki typu ButtonDown. Pojwiają się na dole ekranu.
        /// </summary>
        BottomTabs(5);

        /**
         * Numeric code of the style, used by getType to find the matching constant.
         */
        private int _value = 0;
        
        private TabsStyle(int value) {
        	_value = value;
        }
        
		public int getValue() {
			return _value;
		}
		
		/**
		 * Returns null when no style has the given code; the loop stops at the first match.
		 */
		public static TabsStyle getType(int value)
		{
			TabsStyle result = null;

			int count = TabsStyle.values().length;
			for (int index = 0; index < count && result == null; index++)
			{
				TabsStyle p = TabsStyle.values()[index];
					
				if (p.getValue() == value)
					result = p;
			}
			
			return result;
		}
}
