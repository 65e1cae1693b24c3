-- Demo data for the demo database asset (run after db_schema and db_update).
-- Login: demo / demo. Dates are relative to the day the asset is built.

-- User (Password = ValueEncoder.encryptPassword("demo", "9000001"))
INSERT INTO dbo_User (UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, ReportWarehouseId, ITextLicences)
VALUES (1, 'Jan Demo', 'demo', '5465A0F4F6533814BC26026BA6974DCB1EFC9204', 1, '9000001', 1, 1, 0);

-- Parameters (21 UserLogin = 0: automatic login as the first user)
INSERT INTO dbo_Parameter (ParameterId, ParameterValue) VALUES
(3, '08:00'), (4, '30'), (5, '0'), (6, '0'), (8, '1'), (9, '1'), (10, '1'), (11, '2'),
(12, '1'), (16, '1'), (17, '1'), (18, '1'), (19, '1'), (20, '1'), (21, '0'), (22, '1'),
(24, ''), (28, '0'), (31, '2'), (33, '0'), (34, '0'), (37, '1'), (38, '1'), (41, '1'),
(42, '0'), (43, '0'), (44, '0'), (47, '0'), (49, '0'), (50, '0'), (51, '-1'), (52, '-1'),
(53, '0'), (54, '0'), (55, '0'), (56, '0'), (57, '0'), (58, '1'), (59, '4'), (60, '0'),
(61, '1'), (62, '3'), (63, '1'), (64, '1'), (66, '1'), (69, '0'), (73, '1'), (74, '1'),
(75, '1'), (76, '1'), (77, '1'), (78, '1'), (79, '1'), (80, '1'), (81, '0'), (84, '0'),
(85, '1'), (86, '1'), (87, '1'), (88, '0'), (89, '1');

-- Access rights: every AccessCode with every AccessRange (1..6) allowed at level 1
INSERT INTO dbo_AccessDefinition (AppRightId, RightLevel, Range, Allow)
SELECT c.column1, 1, r.column1, 1
FROM (VALUES (3), (6), (11), (22), (24), (25), (26), (27), (28), (29), (30), (31), (32), (34), (35), (36), (38), (39), (40), (41), (42),
             (101), (102), (103), (104), (105), (106), (107), (108), (109), (110)) c,
     (VALUES (1), (2), (3), (4), (5), (6)) r;

-- Company, warehouses, till and their assignments (AppCardId 13 = warehouse, 78 = till)
INSERT INTO dbo_Company (CompanyId, Name, FullName, Nip, Regon, PostalCode, City, Street, LocumNumber, BankName, AccountNumber, DefaultTillId, PrintHeader, PrintFooter)
VALUES (1, 'Demo Handel', 'Demo Handel Sp. z o.o.', '5260001246', '012345675', '00-001', 'Warszawa', 'Marszałkowska', '1', 'Bank Demo', '61109010140000071219812874', 1, 'Demo Handel Sp. z o.o.', 'Dziękujemy za zakupy');
INSERT INTO dbo_Warehouse (WarehouseId, Name, Symbol) VALUES (1, 'Magazyn główny', 'MAG'), (2, 'Magazyn pomocniczy', 'MAG2');
INSERT INTO dbo_Till (TillId, Name, Symbol) VALUES (1, 'Kasa główna', 'KAS');
INSERT INTO dbo_ResourceAssignment (AppCardId, SourceId, ReadOnly) VALUES (13, 1, 0), (13, 2, 0), (78, 1, 0);

-- Dictionaries
INSERT INTO dbo_Unit (UnitId, Name, Divisible) VALUES (1, 'szt', 0), (2, 'kg', 1), (3, 'opak', 0);
INSERT INTO dbo_Price (PriceId, Name) VALUES (1, 'Detaliczna'), (2, 'Hurtowa');
INSERT INTO dbo_StawkaVat (TaxId, VatCode, Name, Rate, Active, Sort) VALUES (6, '23', '23%', 23, 1, 1), (2, '8', '8%', 8, 1, 2), (3, 'zw', 'zw', 0, 1, 3);
INSERT INTO dbo_Currency (CurrencyId, Symbol, Rate) VALUES (1, 'PLN', 1.0), (2, 'EUR', 4.3);
INSERT INTO dbo_PaymentForm (PaymentFormId, Name, TermReceivables, TermLiabilities, Active) VALUES (1, 'Gotówka', 0, 0, 1), (2, 'Przelew', 14, 14, 1);
INSERT INTO dbo_CustomerClassification (ClassificationId, Name, Description) VALUES (1, 'Stały', 'Stały klient'), (2, 'Nowy', 'Nowy klient');
-- A group's discount is signed as a line's (DocumentDetail): below zero a rebate, so Hurt gives 5 % off
INSERT INTO dbo_CustomerGroup (GroupId, Name, Discount, PriceId) VALUES (1, 'Detal', 0, 1), (2, 'Hurt', -5, 2);
INSERT INTO dbo_Region (RegionId, Name) VALUES (1, 'mazowieckie'), (2, 'małopolskie');
INSERT INTO dbo_RouteKind (RouteKindId, RouteName, RouteNameButton, RouteKindItr) VALUES (1, 'Wizyta handlowa', 'Wizyta', 'H'), (2, 'Telefon', 'Telefon', 'T');
INSERT INTO dbo_DocStatusExt (DocStatusExtId, Name) VALUES (1, 'Do realizacji');

-- Customers with contacts and bank accounts
INSERT INTO dbo_Customer (CustomerId, PayerId, CustomerStatus, GroupId, CountryCode, ViesCheckDate, ViesStatus, ClassificationId, Name, FullName, DistinguishFeature,
    NIP, NIPL, REGON, Recipient, Supplier, TaxPayer, PersDataAgreement, RegionId, PostalCode, City, Street, LocumNumber, Homepage, Email, TradeCredit, DaysDelay,
    SaleLock, DefDiscount, DefPaymentForm, TermReceivables, TermLiabilities, ShowWarning, Warning, Remarks, UserId, WarehouseLock, RouteKindId, PESEL,
    DeleteProposal, Latitude, Longitude, SystemId, InPromotion, IsVatGroup, SynchState) VALUES
(1, 1, 0, 2, 'PL', NULL, 0, 1, 'Sklep Pod Lipą', 'Sklep Pod Lipą Anna Nowak', 'LIPA', '5250001090', '5250001090', '012345675', 1, 0, 1, 1, 1, '00-950', 'Warszawa', 'Lipowa', '5', NULL, 'sklep@example.com', 5000, 0,
    0, 0, 2, 14, 14, 0, NULL, NULL, 1, 0, 1, NULL, 0, '52.2297', '21.0122', '9000001', 0, 0, 0),
(2, 2, 0, 1, 'PL', NULL, 0, 2, 'Kiosk Centrum', 'Kiosk Centrum Piotr Kowalski', 'KIOSK', '6760001337', '6760001337', NULL, 1, 0, 1, 1, 2, '30-001', 'Kraków', 'Floriańska', '12', NULL, NULL, 1000, 0,
    0, 0, 1, 0, 0, 0, NULL, NULL, 1, 0, 1, NULL, 0, '50.0647', '19.9450', '9000001', 0, 0, 0),
(3, 3, 0, 2, 'PL', NULL, 0, 1, 'Hurtownia Napojów', 'Hurtownia Napojów Sp. z o.o.', 'HURT', '7740001454', '7740001454', NULL, 1, 1, 1, 1, 1, '05-800', 'Pruszków', 'Przemysłowa', '3', 'www.example.com', 'biuro@example.com', 20000, 0,
    0, 0, 2, 30, 30, 0, NULL, NULL, 1, 0, 1, NULL, 0, NULL, NULL, '9000001', 0, 0, 0);
INSERT INTO dbo_CustomerContact (ContactId, CustomerId, IsDefault, Position, FirstName, LastName, PhoneNo, CellPhoneNo, Fax, Email, Remarks) VALUES
(1, 1, 1, 'Właściciel', 'Anna', 'Nowak', '221234567', '600100200', NULL, 'anna.nowak@example.com', NULL),
(2, 1, 0, 'Kierownik', 'Marek', 'Zieliński', NULL, '600300400', NULL, NULL, NULL),
(3, 3, 1, 'Zaopatrzenie', 'Ewa', 'Wiśniewska', '227654321', NULL, NULL, 'ewa@example.com', NULL);
INSERT INTO dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) VALUES
(1, 1, 'Bank Demo', '10901014', '61109010140000071219812874', 1, 'Rachunek główny'),
(2, 3, 'Bank Demo', '10901014', '27109010140000071219812875', 1, NULL);

-- Products with categories, units, prices, stock and barcodes (ProductUniqueId = product in a warehouse)
INSERT INTO dbo_ProductCategory (CategoryId, Name) VALUES (1, 'Napoje'), (2, 'Słodycze');
INSERT INTO dbo_ProductCategoryTree (CategoryId, Name, ParentCategoryId) VALUES (1, 'Napoje', 0), (2, 'Słodycze', 0);
INSERT INTO dbo_Product (ProductId, CategoryId, CategoryTreeId, TaxSale, TaxSaleValue, TaxPurchase, TaxPurchaseValue, ProductType, Name, Name2, OriginalName, CatalogIndex, TradeIndex,
    SWWKU, PKWIU, Localisation, StockChange, Discountable, PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, PromoPriceDiscountable, PromoDiscountPercent,
    BarCode, Description, Remarks, ShowWarning, Warning, WarehouseLock) VALUES
(1, 1, 1, '23', 23, '23', 23, 0, 'Woda mineralna 1,5 l', NULL, NULL, 'WODA15', 'N-001', NULL, NULL, 'A-01', 1, 1, NULL, NULL, NULL, NULL, 1, NULL, '5900000000011', NULL, NULL, 0, NULL, 0),
(2, 1, 1, '23', 23, '23', 23, 0, 'Sok pomarańczowy 1 l', NULL, NULL, 'SOK1', 'N-002', NULL, NULL, 'A-02', 1, 1, NULL, NULL, NULL, NULL, 1, NULL, '5900000000028', NULL, NULL, 0, NULL, 0),
(3, 2, 2, '23', 23, '23', 23, 0, 'Czekolada mleczna 100 g', NULL, NULL, 'CZEK100', 'S-001', NULL, NULL, 'B-01', 1, 1, NULL, NULL, NULL, NULL, 1, NULL, '5900000000035', NULL, NULL, 0, NULL, 0),
(4, 2, 2, '8', 8, '8', 8, 0, 'Cukierki owocowe', NULL, NULL, 'CUK', 'S-002', NULL, NULL, 'B-02', 1, 1, NULL, NULL, NULL, NULL, 1, NULL, '5900000000042', NULL, NULL, 0, NULL, 0);
INSERT INTO dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, LocalStock, Stock, LocalReserved, Reserved, DefaultPriceId, UnitId, PurchaseUnitId, SaleUnitId,
    PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp, StockMinimum, StockMaximum) VALUES
(1, 1, 1, 240, 240, 0, 0, 1, 1, 1, 1, 1.2, 1.48, 0, 24, 480),
(2, 2, 1, 60, 60, 0, 0, 1, 1, 1, 1, 3, 3.69, 0, 12, 120),
(3, 3, 1, 150, 150, 0, 0, 1, 1, 1, 1, 2, 2.46, 0, 20, 300),
(4, 4, 1, 25.5, 25.5, 0, 0, 1, 2, 2, 2, 14, 15.12, 0, 5, 50),
(5, 1, 2, 48, 48, 0, 0, 1, 1, 1, 1, 1.2, 1.48, 0, 0, 0),
(6, 3, 2, 30, 30, 0, 0, 1, 1, 1, 1, 2, 2.46, 0, 0, 0);
INSERT INTO dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) VALUES (1, 3, 6, 0), (3, 3, 20, 0), (5, 3, 6, 0), (6, 3, 20, 0);
INSERT INTO dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice) VALUES
(1, 1, 2, 2.46), (1, 2, 1.8, 2.21), (2, 1, 4.5, 5.54), (2, 2, 4, 4.92), (3, 1, 3.2, 3.94), (3, 2, 2.9, 3.57),
(4, 1, 20, 21.6), (4, 2, 18, 19.44), (5, 1, 2, 2.46), (5, 2, 1.8, 2.21), (6, 1, 3.2, 3.94), (6, 2, 2.9, 3.57);
INSERT INTO dbo_Barcode (BarcodeId, ProductId, UnitId, BarCode, DefQuantity, Description, WarId, IsDeletedByMobUser) VALUES
(1, 1, 1, '5900000000011', 1, NULL, '1', 0), (2, 1, 3, '5900000000066', 1, 'Zgrzewka', '1', 0),
(3, 2, 1, '5900000000028', 1, NULL, '1', 0), (4, 3, 1, '5900000000035', 1, NULL, '1', 0), (5, 4, 2, '5900000000042', 1, NULL, '1', 0);

-- Document numbering (DocumentCategory 1 trade, 2 warehouse, 3 financial, 4 order; Periodicity 1 = year; ResourceDependency 2 = independent)
INSERT INTO dbo_DocNumerationDef (DocumentCategory, DocumentType, ResourceId, Periodicity, ResourceDependency, NumerationMode, NumberTemplate) VALUES
(1, 1, 0, 1, 2, 1, 'FV ###/$$$$'), (1, 2, 0, 1, 2, 1, 'PA ###/$$$$'),
(4, 3, 0, 1, 2, 1, 'ZO ###/$$$$'), (4, 4, 0, 1, 2, 1, 'ZD ###/$$$$'), (4, 7, 0, 1, 2, 1, 'OF ###/$$$$'),
(2, 11, 0, 1, 2, 1, 'WZ ###/$$$$'), (2, 12, 0, 1, 2, 1, 'SU ###/$$$$'), (2, 13, 0, 1, 2, 1, 'RW ###/$$$$'), (2, 14, 0, 1, 2, 1, 'PW ###/$$$$'),
(2, 15, 0, 1, 2, 1, 'MW ###/$$$$'), (2, 17, 0, 1, 2, 1, 'REM ###/$$$$'), (2, 18, 0, 1, 2, 1, 'PZ ###/$$$$'),
(3, 21, 0, 1, 2, 1, 'KP ###/$$$$'), (3, 22, 0, 1, 2, 1, 'KW ###/$$$$');
INSERT INTO dbo_DocNumeration (UserId, DocumentCategory, DocumentType, ResourceId, Period, NextValue)
SELECT 1, column1, column2, 0, strftime('%Y', 'now', 'localtime'), 2 FROM (VALUES (1, 1), (1, 2), (4, 3), (2, 11), (2, 17), (3, 21));

-- Documents: invoice, receipt, customer order, WZ and stocktaking (REM), with lines and VAT totals;
-- DiscountMode 2 (KKumulujZObecnym), as Document.prepareNew sets it: a header discount adds to each line's own.
-- An order requires a completion date (a new one gets its visit date + MoveOrderDate days); the other types have none.
INSERT INTO dbo_Document (DocumentId, Type, SubType, Status, WarehouseId, CustomerId, PayerId, UserId, Number, NumberValue, IssueDate, SellDate, IssuePlace, CreateDate,
    CompletionDate, PriceForm, AutoReservation, Priority, PaymentFormId, PaymentTerm, PaymentDate, Discount, DiscountMode, DiscountWorthNet, DiscountWorthGross,
    WorthNet, WorthGross, WorthPayments, Paid, Remarks, ContactId, RemoteDelFlag, PrintCount, Version)
SELECT column1, column2, NULL, 0, 1, column3, column3, 1, column4 || strftime('%Y', 'now', 'localtime'), 1,
    strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', column5), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', column5), 'Warszawa',
    strftime('%Y-%m-%d 09:00:00.000', 'now', 'localtime', column5), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', column12), 0, 0, 1, column6, column7,
    strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', column5, '+' || column7 || ' days'), 0, 2, 0, 0,
    column8, column9, column10, column11, NULL, NULL, 0, 0, 1
FROM (VALUES
    (1, 1, 1, 'FV 001/', '-2 days', 2, 14, 36, 44.28, 0, 0, NULL),
    (2, 2, 2, 'PA 001/', '-1 days', 1, 0, 9, 11.07, 11.07, 1, NULL),
    (3, 3, 1, 'ZO 001/', '-1 days', 2, 14, 40, 49.2, 0, 0, '+0 days'),
    (4, 11, 1, 'WZ 001/', '-2 days', 2, 14, 20, 24.6, 0, 0, NULL),
    (5, 17, 1, 'REM 001/', '+0 days', 1, 0, 0, 0, 0, 0, NULL));
INSERT INTO dbo_DocumentDetail (DocumentDetailId, DocumentId, TradeDocumentId, WarehouseDocumentId, OrderDocumentId, DocumentPos, ProductUniqueId, WarehouseId, ProductType,
    StockChange, TaxCode, TaxValue, NetPrice, GrossPrice, Discount, DiscountTotal, NetPriceDiscount, GrossPriceDiscount, Quantity, BaseQuantity, Reserved, UnitId,
    ConversionRate, WorthNet, WorthGross, Remarks, PriceType, SynchState) VALUES
(1, 1, 1, NULL, NULL, 1, 1, 1, 0, 1, '23', 23, 2, 2.46, 0, 0, 2, 2.46, 10, 10, 0, 1, 1, 20, 24.6, NULL, 1, 0),
(2, 1, 1, NULL, NULL, 2, 3, 1, 0, 1, '23', 23, 3.2, 3.94, 0, 0, 3.2, 3.94, 5, 5, 0, 1, 1, 16, 19.68, NULL, 1, 0),
(3, 2, 2, NULL, NULL, 1, 2, 1, 0, 1, '23', 23, 4.5, 5.54, 0, 0, 4.5, 5.54, 2, 2, 0, 1, 1, 9, 11.07, NULL, 1, 0),
(4, 3, 3, NULL, NULL, 1, 1, 1, 0, 1, '23', 23, 2, 2.46, 0, 0, 2, 2.46, 20, 20, 0, 1, 1, 40, 49.2, NULL, 1, 0),
(5, 4, NULL, 4, NULL, 1, 1, 1, 0, 1, '23', 23, 2, 2.46, 0, 0, 2, 2.46, 10, 10, 0, 1, 1, 20, 24.6, NULL, 1, 0),
(6, 5, NULL, 5, NULL, 1, 3, 1, 0, 1, '23', 23, 0, 0, 0, 0, 0, 0, 148, 148, 0, 1, 1, 0, 0, NULL, 1, 0);
INSERT INTO dbo_DocumentTax (DocumentId, TaxCode, WorthNet, WorthTax, WorthGross) VALUES (1, '23', 36, 8.28, 44.28), (2, '23', 9, 2.07, 11.07), (3, '23', 40, 9.2, 49.2);

-- Settlements (Type 1 = receivable) and a cash receipt (KP) paying part of the older one
INSERT INTO dbo_Bill (BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, WorthGross, WorthPayments, Paid, UserId) VALUES
(1, 1, 1, 1, 'FV 001/' || strftime('%Y', 'now', 'localtime'), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-2 days'), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-2 days'),
    strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '+12 days'), 44.28, 0, 0, 1),
(2, 1, 3, NULL, 'FV 245/' || strftime('%Y', 'now', 'localtime', '-40 days'), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-40 days'), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-40 days'),
    strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-10 days'), 615, 100, 0, 1);
INSERT INTO dbo_FinancialDocument (FinDocId, Type, Status, CustomerId, PayerId, UserId, TillId, Number, NumberValue, IssueDate, CreateDate, Amount, Remarks, RemoteDelFlag, PrintCount) VALUES
(1, 21, 0, 3, 3, 1, 1, 'KP 001/' || strftime('%Y', 'now', 'localtime'), 1, strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-1 days'),
    strftime('%Y-%m-%d 10:00:00.000', 'now', 'localtime', '-1 days'), 100, NULL, 0, 0);
INSERT INTO dbo_FinancialDocDetail (FinDocDetailId, FinDocId, BillId, DocumentId, Amount, Title) VALUES (1, 1, 2, NULL, 100, 'Wpłata do FV 245/' || strftime('%Y', 'now', 'localtime', '-40 days'));

-- Day report (closed, yesterday) and today's route with visits
INSERT INTO dbo_DayReport (DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged, Closed)
VALUES (1, 1, strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-1 days'), 12000, 12085, 0, 1);
INSERT INTO dbo_Route (RouteId, RouteDate, UserId, Approved) VALUES (1, strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime'), 1, 1);
INSERT INTO dbo_RouteDetail (RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId) VALUES
(1, 1, strftime('%Y-%m-%d 09:00:00.000', 'now', 'localtime'), NULL, NULL, 0, 0, 'Prezentacja nowych soków', NULL, 1, 1),
(1, 3, strftime('%Y-%m-%d 12:00:00.000', 'now', 'localtime'), NULL, NULL, 0, 0, NULL, NULL, 1, 3);

-- Reports and targets
INSERT INTO dbo_Report (ReportId, Name, NameValue1, NameValue2, TypeValue1, TypeValue2) VALUES (1, 'Sprzedaż wg kontrahentów', 'Netto', 'Brutto', 1, 1);
INSERT INTO dbo_ReportRequest (UserId, ReportId, DateFrom, DateTo, Status)
VALUES (1, 1, strftime('%Y-%m-01 00:00:00.000', 'now', 'localtime'), strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime'), 3);
INSERT INTO dbo_ReportValues (ReportId, ResourceId, Name, Value1, Value2) VALUES (1, 1, 'Sklep Pod Lipą', 76, 93.48), (1, 2, 'Kiosk Centrum', 9, 11.07);
INSERT INTO dbo_TargetAlgorithm (TargetAlgorithmId, Name) VALUES (1, 'Wartość sprzedaży netto');
INSERT INTO dbo_TargetProfile (TargetProfileId, Name) VALUES (1, 'Przedstawiciel');
INSERT INTO dbo_TargetTemplate (TargetTemplateId, Name, TargetAlgorithmId, TargetProfileId) VALUES (1, 'Sprzedaż miesięczna', 1, 1);
INSERT INTO dbo_Target (TargetId, Name, Description, TargetTemplateId, DateFrom, DateTo, TargetValue, CurrentValue, CurrentValueInPercent, TimeInPercent, CurrentTimeInPercent, TargetStatus)
VALUES (1, 'Sprzedaż w tym miesiącu', 'Cel sprzedaży netto', 1, strftime('%Y-%m-01 00:00:00.000', 'now', 'localtime'),
    strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', 'start of month', '+1 month', '-1 day'), 10000, 4500, 45, 50, 90, 1);

-- Survey with questions, assigned to the first customer (AppCardId 2 = customer)
INSERT INTO dbo_Survey (SurveyId, Name, SurveyTypeId, ValidFrom, ValidTo) VALUES (1, 'Ekspozycja w sklepie', 1, NULL, NULL);
INSERT INTO dbo_SurveyQuestion (SurveyQuestionId, SurveyId, Name, Ordinal) VALUES (1, 1, 'Czy produkty są na półce?', 1), (2, 1, 'Liczba facingów', 2), (3, 1, 'Uwagi', 3);
INSERT INTO dbo_SurveyAnswer (SurveyAnswerId, SurveyQuestionId, SurveyAnswerTypeId, Name, DefaultValue, QuestionYesId, QuestionNoId, Ordinal) VALUES
(1, 1, 5, 'Tak/Nie', NULL, NULL, NULL, 1), (2, 2, 4, 'Liczba', 0, NULL, NULL, 1), (3, 3, 3, 'Tekst', NULL, NULL, NULL, 1);
INSERT INTO dbo_SurveyAssignment (SurveyId, AppCardId, SourceId) VALUES (1, 2, 1);

-- Messages
INSERT INTO dbo_Message (MessageId, MessageDate, MessageBody, Status, SynchState) VALUES
(1, strftime('%Y-%m-%d 08:00:00.000', 'now', 'localtime', '-1 days'), 'Witamy w wersji demonstracyjnej.', 0, 0),
(2, strftime('%Y-%m-%d 07:30:00.000', 'now', 'localtime'), 'Nowa promocja na soki od poniedziałku.', 0, 0);
