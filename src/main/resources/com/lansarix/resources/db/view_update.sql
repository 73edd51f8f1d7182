-- employee_info_view
CREATE OR REPLACE VIEW `employee_info_view` AS SELECT * FROM `employees_tbl`;

-- posted_emp_view
CREATE OR REPLACE VIEW `posted_emp_view` AS SELECT `pst`.`empid` AS `empid`, `pst`.`dmid` AS `dmid`, `pst`.`empstatus` AS `empstatus`, `pst`.`pay_freq` AS `pay_freq` FROM `posting_tbl` `pst`;

-- posting_attendance_view
CREATE OR REPLACE VIEW `posting_attendance_view` AS SELECT `att`.`empid` AS `empid`, `att`.`dmid` AS `dmid`, MIN(`att`.`date`) AS `MinDate`, MAX(`att`.`date`) AS `MaxDate`, SUM(`att`.`total_days`) AS `TotalDays` FROM `attendance_tbl` `att` GROUP BY `att`.`empid`, `att`.`dmid`;
