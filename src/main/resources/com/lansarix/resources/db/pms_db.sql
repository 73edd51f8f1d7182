-- PMS database schema (MariaDB). Run as root:  mariadb -h127.0.0.1 -uroot < pms_db.sql
-- Creates pms_db in its state BEFORE the program's own migrations TBL0143..TBL0146
-- (LoginController.checkDBConnection), which the program applies on its first start
-- and records in config_tbl. Views are created by TBL0145 (view_update.sql) and TBL0146 (pr_view.sql).

DROP DATABASE IF EXISTS pms_db;
CREATE DATABASE pms_db CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE pms_db;

-- ---------------------------------------------------------------- users / settings
CREATE TABLE `users_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `un` VARCHAR(45) NOT NULL,
  `pss` VARCHAR(255) NULL DEFAULT NULL,
  `pslt` VARCHAR(255) NULL DEFAULT NULL,
  `role` INT NOT NULL DEFAULT 3,
  `img` VARCHAR(255) NULL DEFAULT NULL,
  `imgblob` LONGBLOB NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  `updated_at` DATETIME NULL DEFAULT NULL,
  `deleted_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_users_un` (`un`)
) ENGINE=InnoDB AUTO_INCREMENT=3 DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- MySQL-side migration log used by LoginController.executeNewUpdate (setup ids TBL0143..)
CREATE TABLE `config_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `setup_id` VARCHAR(45) NOT NULL,
  `log_date` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uq_config_setup_id` (`setup_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `settings_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` VARCHAR(100) NOT NULL,
  `value` VARCHAR(255) NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uq_settings_title` (`title`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `cutoffs_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date_start` DATE NULL DEFAULT NULL,
  `date_end` DATE NULL DEFAULT NULL,
  `type` INT NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- employees
CREATE TABLE `employees_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` VARCHAR(45) NULL DEFAULT NULL,
  `empstatus` INT NULL DEFAULT 1,
  `picture` VARCHAR(255) NULL DEFAULT NULL,
  `imgblob` LONGBLOB NULL DEFAULT NULL,
  `lastname` VARCHAR(100) NULL DEFAULT NULL,
  `firstname` VARCHAR(100) NULL DEFAULT NULL,
  `middlename` VARCHAR(100) NULL DEFAULT NULL,
  `email` VARCHAR(255) NULL DEFAULT NULL,
  `contact` VARCHAR(100) NULL DEFAULT NULL,
  `positionid` VARCHAR(255) NULL DEFAULT NULL,
  `present_address` VARCHAR(255) NULL DEFAULT NULL,
  `provincial_address` VARCHAR(255) NULL DEFAULT NULL,
  `birthday` DATE NULL DEFAULT NULL,
  `birthplace` VARCHAR(255) NULL DEFAULT NULL,
  `civil_status` VARCHAR(45) NULL DEFAULT NULL,
  `sex` INT NULL DEFAULT NULL,
  `build` VARCHAR(45) NULL DEFAULT NULL,
  `height` VARCHAR(45) NULL DEFAULT NULL,
  `weight` VARCHAR(45) NULL DEFAULT NULL,
  `hair` VARCHAR(45) NULL DEFAULT NULL,
  `eyes` VARCHAR(45) NULL DEFAULT NULL,
  `religion` VARCHAR(100) NULL DEFAULT NULL,
  `wifename` VARCHAR(255) NULL DEFAULT NULL,
  `wife_occupation` VARCHAR(255) NULL DEFAULT NULL,
  `number_ofchildren` INT NULL DEFAULT 0,
  `children_info` TEXT NULL DEFAULT NULL,
  `fathername` VARCHAR(255) NULL DEFAULT NULL,
  `father_occupation` VARCHAR(255) NULL DEFAULT NULL,
  `mothername` VARCHAR(255) NULL DEFAULT NULL,
  `mother_occupation` VARCHAR(255) NULL DEFAULT NULL,
  `language_spoken` VARCHAR(255) NULL DEFAULT NULL,
  `contact_person` VARCHAR(255) NULL DEFAULT NULL,
  `who_referred` VARCHAR(255) NULL DEFAULT NULL,
  `referred_occupation` VARCHAR(255) NULL DEFAULT NULL,
  `citizenship` VARCHAR(100) NULL DEFAULT NULL,
  `rateperday` DECIMAL(14,2) NULL DEFAULT NULL,
  `customdwr` VARCHAR(45) NULL DEFAULT NULL,
  `doublepay` DECIMAL(14,2) NULL DEFAULT NULL,
  `allowance` DECIMAL(14,2) NULL DEFAULT NULL,
  `cashbasis` INT NULL DEFAULT 0,
  `cashbasis_reason` VARCHAR(255) NULL DEFAULT NULL,
  `monthpay` INT NULL DEFAULT 0,
  `pay_freq` INT NULL DEFAULT NULL,
  `shiftin` TIME NULL DEFAULT NULL,
  `shiftout` TIME NULL DEFAULT NULL,
  `atm_num` VARCHAR(45) NULL DEFAULT NULL,
  `atm_status` INT NULL DEFAULT 0,
  `atm_remarks` VARCHAR(255) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  `updated_at` DATETIME NULL DEFAULT NULL,
  `deleted_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_employees_name` (`lastname`, `firstname`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `designations_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `title` VARCHAR(255) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `educations_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `schoolname` VARCHAR(255) NULL DEFAULT NULL,
  `stage` VARCHAR(45) NULL DEFAULT NULL,
  `course` VARCHAR(255) NULL DEFAULT NULL,
  `dategraduated` DATE NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_educations_empid` (`empid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `employments_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `company` VARCHAR(255) NULL DEFAULT NULL,
  `position` VARCHAR(255) NULL DEFAULT NULL,
  `date_from` DATE NULL DEFAULT NULL,
  `date_to` DATE NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_employments_empid` (`empid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `skills_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `name` VARCHAR(255) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_skills_empid` (`empid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `char_references_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `charname` VARCHAR(255) NULL DEFAULT NULL,
  `occupation` VARCHAR(255) NULL DEFAULT NULL,
  `address` VARCHAR(255) NULL DEFAULT NULL,
  `contact` VARCHAR(100) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_charref_empid` (`empid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `documents_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `title` VARCHAR(100) NULL DEFAULT NULL,
  `refnumber` VARCHAR(100) NULL DEFAULT NULL,
  `date_issued` DATE NULL DEFAULT NULL,
  `expiry_date` DATE NULL DEFAULT NULL,
  `attach_file` VARCHAR(255) NULL DEFAULT NULL,
  `archived_at` DATETIME NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_documents_empid` (`empid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `cards_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `number` VARCHAR(45) NOT NULL,
  `empid` INT NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uq_cards_number` (`number`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `audit_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `type` VARCHAR(45) NULL DEFAULT NULL,
  `description` TEXT NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- detachments / postings
-- dm_rate_perday / dm_dailywagerate are VARCHAR: AddDedachmentController's INSERT writes '' for empty fields.
-- The 15 formula columns hold arithmetic text with operands pr, dw, nod, sil, ndiff.
CREATE TABLE `detachments_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dm_name` VARCHAR(255) NULL DEFAULT NULL,
  `dm_isactive` INT NULL DEFAULT NULL,
  `dm_rate_perday` VARCHAR(45) NULL DEFAULT NULL,
  `dm_dailywagerate` VARCHAR(45) NULL DEFAULT NULL,
  `dm_with_holidaypay` INT NULL DEFAULT NULL,
  `govdeduction_group` INT NULL DEFAULT NULL,
  `thirty_month_pay` VARCHAR(255) NULL DEFAULT NULL,
  `sunday_restday_working` VARCHAR(255) NULL DEFAULT NULL,
  `restday_non_working` VARCHAR(255) NULL DEFAULT NULL,
  `service_incentive` VARCHAR(255) NULL DEFAULT NULL,
  `days_incentive` VARCHAR(255) NULL DEFAULT NULL,
  `regular_ot` VARCHAR(255) NULL DEFAULT NULL,
  `sunday_holiday_ot` VARCHAR(255) NULL DEFAULT NULL,
  `night_differential` VARCHAR(255) NULL DEFAULT NULL,
  `uniform_allowance` VARCHAR(255) NULL DEFAULT NULL,
  `margin` VARCHAR(255) NULL DEFAULT NULL,
  `regular_holiday` VARCHAR(255) NULL DEFAULT NULL,
  `special_holiday` VARCHAR(255) NULL DEFAULT NULL,
  `sunday_restday_ot` VARCHAR(255) NULL DEFAULT NULL,
  `regular_holiday_ot` VARCHAR(255) NULL DEFAULT NULL,
  `special_holiday_ot` VARCHAR(255) NULL DEFAULT NULL,
  `static_ot_hrs` INT NULL DEFAULT 0,
  `created_at` DATETIME NULL DEFAULT NULL,
  `updated_at` DATETIME NULL DEFAULT NULL,
  `deleted_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_detachments_name` (`dm_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Inserted with only (empid, dmid) through INSERT ... SELECT ... WHERE NOT EXISTS, so the pair is UNIQUE.
-- Earning flags (service_incentive .. margin, with_allowance) are toggled by PayrollSummaryController.updateAction.
CREATE TABLE `posting_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NOT NULL,
  `dmid` INT NOT NULL,
  `empstatus` INT NULL DEFAULT 1,
  `empstatus_remarks` VARCHAR(255) NULL DEFAULT NULL,
  `empstatus_until` DATE NULL DEFAULT NULL,
  `emptype` INT NULL DEFAULT NULL,
  `pay_freq` INT NULL DEFAULT NULL,
  `govdeduction_group` INT NULL DEFAULT NULL,
  `no_govdeduction` INT NULL DEFAULT NULL,
  `no_govsss` INT NULL DEFAULT NULL,
  `no_govph` INT NULL DEFAULT NULL,
  `no_govhdmf` INT NULL DEFAULT NULL,
  `no_govloans` INT NULL DEFAULT NULL,
  `no_maxicare` INT NULL DEFAULT NULL,
  `no_cashbond` INT NULL DEFAULT NULL,
  `no_otherdeduction` INT NULL DEFAULT NULL,
  `thirty_month_pay` INT NULL DEFAULT NULL,
  `with_allowance` INT NULL DEFAULT NULL,
  `allowance_amount` DECIMAL(14,2) NULL DEFAULT NULL,
  `custom_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `custom_dwr` DECIMAL(14,2) NULL DEFAULT NULL,
  `shift_in` TIME NULL DEFAULT NULL,
  `shift_out` TIME NULL DEFAULT NULL,
  `service_incentive` INT NULL DEFAULT NULL,
  `sunday_restday_working` INT NULL DEFAULT NULL,
  `restday_non_working` INT NULL DEFAULT NULL,
  `days_incentive` INT NULL DEFAULT NULL,
  `regular_ot` INT NULL DEFAULT NULL,
  `sunday_holiday_ot` INT NULL DEFAULT NULL,
  `sunday_restday_ot` INT NULL DEFAULT NULL,
  `regular_holiday_ot` INT NULL DEFAULT NULL,
  `special_holiday_ot` INT NULL DEFAULT NULL,
  `night_differential` INT NULL DEFAULT NULL,
  `uniform_allowance` INT NULL DEFAULT NULL,
  `margin` INT NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uq_posting_emp_dm` (`empid`, `dmid`),
  KEY `idx_posting_dmid` (`dmid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `shift_schedule_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `shift_in` TIME NULL DEFAULT NULL,
  `shift_out` TIME NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uq_shift` (`shift_in`, `shift_out`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- holiday_date is 'MM-dd' text (no year), compared with BETWEEN 'MM-dd' AND 'MM-dd'.
CREATE TABLE `holidays_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `holiday_date` VARCHAR(5) NULL DEFAULT NULL,
  `description` VARCHAR(255) NULL DEFAULT NULL,
  `category` INT NULL DEFAULT 0,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- attendance / DTR
-- rates and custom_dwr are VARCHAR: the DTR generators insert custom_dwr='' and rates from dm_rate_perday text.
CREATE TABLE `attendance_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `dmid` INT NULL DEFAULT NULL,
  `date` DATE NULL DEFAULT NULL,
  `total_days` DECIMAL(6,2) NULL DEFAULT NULL,
  `timein` TIME NULL DEFAULT NULL,
  `timeout` TIME NULL DEFAULT NULL,
  `rates` VARCHAR(45) NULL DEFAULT NULL,
  `file` VARCHAR(255) NULL DEFAULT NULL,
  `isdate_holiday` INT NULL DEFAULT 0,
  `holiday_category` INT NULL DEFAULT 0,
  `custom_dwr` VARCHAR(45) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_attendance_emp_dm_date` (`empid`, `dmid`, `date`),
  KEY `idx_attendance_dm_date` (`dmid`, `date`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- Must stay a BASE TABLE: DBConnection.isValidSystemTime reads its CREATE_TIME/UPDATE_TIME.
CREATE TABLE `dtr_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `dmid` INT NULL DEFAULT NULL,
  `date` DATE NULL DEFAULT NULL,
  `date_end` DATE NULL DEFAULT NULL,
  `approved_at` DATETIME NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_dtr_emp_dm_date` (`empid`, `dmid`, `date`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- payroll
-- Pre-TBL0143 state: no SSSCalamityLoan / SSSCalamityLoan_value yet (TBL0143 adds them after HDMFLoans_value
-- and turns 16 `X_value` columns into VARCHAR(45) latin1). `X` = deduction_tbl.id, `X_value` = amount deducted.
-- HDMF / PhilHealth / SSS hold the employee-share amounts. No total_netpay / cb (DashMoreDetailsController).
CREATE TABLE `payroll_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empnumber` VARCHAR(45) NULL,
  `date` DATE NULL,
  `date_end` DATE NULL,
  `empstatus` INT NULL,
  `empstatus_remarks` VARCHAR(255) NULL,
  `dmid` INT NULL,
  `empid` INT NULL,
  `empname` VARCHAR(255) NULL,
  `dmname` VARCHAR(255) NULL,
  `rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `dwr` DECIMAL(14,2) NULL DEFAULT NULL,
  `regularpay_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `regularpay_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `BasicPay` DECIMAL(14,2) NULL DEFAULT NULL,
  `13monthpay_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `13monthpay_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `13monthpay` DECIMAL(14,2) NULL DEFAULT NULL,
  `regularholiday_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `regularholiday_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `regularholiday` DECIMAL(14,2) NULL DEFAULT NULL,
  `specialholiday_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `specialholiday_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `specialholiday` DECIMAL(14,2) NULL DEFAULT NULL,
  `service_incentive_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `service_incentive_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `service_incentive` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_working_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_working_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_working` DECIMAL(14,2) NULL DEFAULT NULL,
  `restday_non_working_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `restday_non_working_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `restday_non_working` DECIMAL(14,2) NULL DEFAULT NULL,
  `days_incentive_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `days_incentive_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `days_incentive` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_ot_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_ot_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_ot` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_holiday_ot_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_holiday_ot_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_holiday_ot` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_ot_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_ot_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `sunday_restday_ot` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_holiday_ot_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_holiday_ot_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `regular_holiday_ot` DECIMAL(14,2) NULL DEFAULT NULL,
  `special_holiday_ot_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `special_holiday_ot_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `special_holiday_ot` DECIMAL(14,2) NULL DEFAULT NULL,
  `night_differential_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `night_differential_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `night_differential` DECIMAL(14,2) NULL DEFAULT NULL,
  `uniform_allowance_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `uniform_allowance_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `uniform_allowance` DECIMAL(14,2) NULL DEFAULT NULL,
  `allowance_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `allowance_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `allowance` DECIMAL(14,2) NULL DEFAULT NULL,
  `margin_tally` DECIMAL(14,2) NULL DEFAULT NULL,
  `margin_rates` DECIMAL(14,2) NULL DEFAULT NULL,
  `margin` DECIMAL(14,2) NULL DEFAULT NULL,
  `GP` DECIMAL(14,2) NULL DEFAULT NULL,
  `ATMReleased` DECIMAL(14,2) NULL DEFAULT NULL,
  `CashReleased` DECIMAL(14,2) NULL DEFAULT NULL,
  `ATMCash` DECIMAL(14,2) NULL DEFAULT NULL,
  `NetPay` DECIMAL(14,2) NULL DEFAULT NULL,
  `EmpShare` DECIMAL(14,2) NULL DEFAULT NULL,
  `TotalDeductions` DECIMAL(14,2) NULL DEFAULT NULL,
  `totaldays` DECIMAL(14,2) NULL DEFAULT NULL,
  `OtherDeductions` DECIMAL(14,2) NULL DEFAULT NULL,
  `atm_num` VARCHAR(45) NULL,
  `HDMF` DECIMAL(14,2) NULL DEFAULT NULL,
  `PhilHealth` DECIMAL(14,2) NULL DEFAULT NULL,
  `SSS` DECIMAL(14,2) NULL DEFAULT NULL,
  `Maxicare` INT NULL DEFAULT NULL,
  `Maxicare_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Cashbond` INT NULL DEFAULT NULL,
  `Cashbond_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `SSSLoans` INT NULL DEFAULT NULL,
  `SSSLoans_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `HDMFLoans` INT NULL DEFAULT NULL,
  `HDMFLoans_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Cash Loan` INT NULL DEFAULT NULL,
  `Cash Loan_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Cash Advance` INT NULL DEFAULT NULL,
  `Cash Advance_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Uniform` INT NULL DEFAULT NULL,
  `Uniform_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `License` INT NULL DEFAULT NULL,
  `License_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Clients Charges` INT NULL DEFAULT NULL,
  `Clients Charges_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Vest` INT NULL DEFAULT NULL,
  `Vest_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Logo` INT NULL DEFAULT NULL,
  `Logo_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Patches` INT NULL DEFAULT NULL,
  `Patches_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Shirt` INT NULL DEFAULT NULL,
  `Shirt_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Cap` INT NULL DEFAULT NULL,
  `Cap_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `I.D.` INT NULL DEFAULT NULL,
  `I.D._value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Meat Collection` INT NULL DEFAULT NULL,
  `Meat Collection_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Egg Collection` INT NULL DEFAULT NULL,
  `Egg Collection_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `St. Peter` INT NULL DEFAULT NULL,
  `St. Peter_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `Other` INT NULL DEFAULT NULL,
  `Other_value` DECIMAL(14,2) NULL DEFAULT NULL,
  `approved_at` DATETIME NULL DEFAULT NULL,
  `released_at` DATETIME NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  `total_netpay` DECIMAL(14,2) AS (`NetPay`) VIRTUAL,
  `cb` INT AS (IF(`CashReleased` > 0, 1, 0)) VIRTUAL,
  PRIMARY KEY (`id`),
  KEY `idx_payroll_period` (`empid`, `dmid`, `date`, `date_end`),
  KEY `idx_payroll_dm` (`dmid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- deductions / contributions / cash
CREATE TABLE `deduction_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `empid` INT NULL DEFAULT NULL,
  `dmid` INT NULL DEFAULT NULL,
  `date` DATE NULL DEFAULT NULL,
  `status` INT NULL DEFAULT 0,
  `description` VARCHAR(100) NULL DEFAULT NULL,
  `category` VARCHAR(45) NULL DEFAULT NULL,
  `amount` DECIMAL(14,2) NULL DEFAULT NULL,
  `installment` DECIMAL(14,2) NULL DEFAULT NULL,
  `tags` TEXT NULL DEFAULT NULL,
  `bin_status` INT NULL DEFAULT NULL,
  `approved_at` DATETIME NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_deduction_emp_dm` (`empid`, `dmid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `gov_contribution_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` VARCHAR(45) NULL DEFAULT NULL,
  `salary_from` DECIMAL(14,2) NULL DEFAULT NULL,
  `salary_to` DECIMAL(14,2) NULL DEFAULT NULL,
  `er` DECIMAL(14,2) NULL DEFAULT NULL,
  `ee` DECIMAL(14,2) NULL DEFAULT NULL,
  `group` INT NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_govcontri_type_group` (`type`, `group`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `collections_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `coll_date` DATE NULL DEFAULT NULL,
  `coll_type` VARCHAR(45) NULL DEFAULT NULL,
  `coll_received_from` VARCHAR(255) NULL DEFAULT NULL,
  `coll_ds_number` VARCHAR(100) NULL DEFAULT NULL,
  `coll_check_number` VARCHAR(100) NULL DEFAULT NULL,
  `coll_date_deposited` DATE NULL DEFAULT NULL,
  `coll_amount` DECIMAL(14,2) NULL DEFAULT NULL,
  `file` VARCHAR(255) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  `deleted_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

CREATE TABLE `reimbursements_tbl` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `date` DATE NULL DEFAULT NULL,
  `description` VARCHAR(255) NULL DEFAULT NULL,
  `category` VARCHAR(45) NULL DEFAULT NULL,
  `amount` DECIMAL(14,2) NULL DEFAULT NULL,
  `created_at` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci;

-- ---------------------------------------------------------------- seed rows
-- id 1 = admin / pms2026 (hash and salt made with com.lansarix.utils.Crypt: getSalt(30), generateStringValue).
-- Ids 1-2 are hidden from SettingsController (id > 2); AUTO_INCREMENT=3 keeps new users visible.
INSERT INTO `users_tbl` (`id`, `un`, `pss`, `pslt`, `role`, `created_at`)
VALUES (1, 'admin', 'MrF7n5NB6Xp1xhV6qHg4UgNecd3rzxKig+6SjY5GkKg=', 'g7ks1QHFZeYxQxMpAKUGUhve8cQTJ0', 0, NOW());
ALTER TABLE `users_tbl` AUTO_INCREMENT=3;

INSERT INTO `settings_tbl` (`title`, `value`) VALUES ('CURRENT_PR_YEAR', '2026');

-- ---------------------------------------------------------------- program account
CREATE USER IF NOT EXISTS 'pms'@'localhost' IDENTIFIED BY 'pms_pass';
CREATE USER IF NOT EXISTS 'pms'@'127.0.0.1' IDENTIFIED BY 'pms_pass';
GRANT ALL PRIVILEGES ON `pms_db`.* TO 'pms'@'localhost';
GRANT ALL PRIVILEGES ON `pms_db`.* TO 'pms'@'127.0.0.1';
FLUSH PRIVILEGES;
